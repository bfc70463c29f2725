package transit.api.tasks.address;

import android.os.AsyncTask;

import com.mellavio.myttc.old.App;
import com.mellavio.myttc.old.Util.AppUtils;
import com.mellavio.transitprediction.Model.SavedAddress;

/**
 * Asks the reverse geocoder for the address nearest to lat/lon; null after an error.
 */
public class ReverseGeocodeTask extends AsyncTask<Void, Void, SavedAddress> {
    private final double lat, lon;
    private final Callback callback;

    public interface Callback {
        void onStart();

        void onCancel();

        void onResult(SavedAddress result);
    }

    public ReverseGeocodeTask(double lat, double lon, Callback callback) {
        this.lat = lat;
        this.lon = lon;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected SavedAddress doInBackground(Void... voids) {
        try {
            return AppUtils.fromJson(AppUtils.readUrl(App.tripPlannerApi + "address/reverse?lat=" + lat + "&lon=" + lon), SavedAddress.class);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onCancelled() {
        callback.onCancel();
    }

    @Override
    protected void onPostExecute(SavedAddress result) {
        callback.onResult(result);
    }
}
