package transit.api.tasks.trip;

import android.os.AsyncTask;

import com.mellavio.myttc.old.Util.AppUtils;
import com.mellavio.transitprediction.TripPlanner.Model.TimeOption;
import com.mellavio.transitprediction.TripPlanner.Model.TripPlace;
import com.mellavio.transitprediction.TripPlanner.Model.TripResponse;

/**
 * Asks the trip planner at api for itineraries between two places at the time option; the
 * response is null when the planner could not be reached.
 */
public class TripPlanTask extends AsyncTask<Void, Void, TripResponse> {
    private final String api;
    private final TripPlace from, to;
    private final TimeOption timeOption;
    private final Callback callback;

    public interface Callback {
        void onStart();

        void onCancel();

        void onResult(TripResponse response);
    }

    public TripPlanTask(String api, TripPlace from, TripPlace to, TimeOption timeOption, Callback callback) {
        this.api = api;
        this.from = from;
        this.to = to;
        this.timeOption = timeOption;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected TripResponse doInBackground(Void... voids) {
        try {
            String url = api + "plan?fromLat=" + from.getLat() + "&fromLon=" + from.getLon() + "&toLat=" + to.getLat() + "&toLon=" + to.getLon()
                    + "&date=" + timeOption.getDate() + "&time=" + timeOption.getTime() + "&arriveBy=" + !timeOption.isDepartureTime();
            return AppUtils.fromJson(AppUtils.readUrl(url), TripResponse.class);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onCancelled() {
        callback.onCancel();
    }

    @Override
    protected void onPostExecute(TripResponse response) {
        callback.onResult(response);
    }
}
