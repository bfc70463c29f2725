/*
 * Runs one predictions request off the main thread and reports to the listener on the main thread:
 * onStarted before the request, then onResult with the parsed list or onFailed. The URL carries
 * the stop code and the route, each URI-encoded. Any exception while reading or parsing becomes
 * null, which ends in onFailed. There is no onCancelled override, so a cancelled task calls
 * neither of the two ending listener methods.
 */
package transit.api.task;

import android.net.Uri;
import android.os.AsyncTask;

import com.google.gson.reflect.TypeToken;
import com.mellavio.myttc.old.App;
import com.mellavio.myttc.old.Util.AppUtils;
import com.mellavio.transitprediction.Database.Model.Stop;
import com.mellavio.transitprediction.Model.Prediction;

import java.util.List;

/**
 * Asks for the next departures of the stop's route at the stop, one prediction per direction.
 */
public class PredictionTask extends AsyncTask<Void, Void, List<Prediction>> {
    private final PredictionListener listener;
    private final Stop stop;

    public interface PredictionListener {
        void onStarted();

        void onFailed();

        void onResult(List<Prediction> predictions);
    }

    public PredictionTask(PredictionListener listener, Stop stop) {
        this.listener = listener;
        this.stop = stop;
    }

    @Override
    protected void onPreExecute() {
        listener.onStarted();
    }

    @Override
    protected List<Prediction> doInBackground(Void... voids) {
        try {
            String json = AppUtils.readUrl(App.tripPlannerApi + "predictions?stop=" + Uri.encode(stop.getStop_code()) + "&route=" + Uri.encode(stop.getRoute()));
            return AppUtils.fromJson(json, new TypeToken<List<Prediction>>() {}.getType());
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<Prediction> predictions) {
        if (predictions == null) {
            listener.onFailed();
        } else {
            listener.onResult(predictions);
        }
    }
}
