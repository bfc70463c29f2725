package transit.api.tasks.address;

import android.net.Uri;
import android.os.AsyncTask;

import com.mellavio.myttc.old.App;
import com.mellavio.myttc.old.Util.AppUtils;
import com.mellavio.transitprediction.Database.Model.CommonModel;
import com.mellavio.transitprediction.Model.SavedAddress;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the address search for the addresses matching text, nearest to lat/lon first. The result
 * is a list of address rows (type 20), or null after an error.
 */
public class AddressSearchTask extends AsyncTask<Void, Void, List<CommonModel>> {
    private final String text;
    private final double lat, lon;
    private final Callback callback;

    public interface Callback {
        void onStart();

        void onCancel();

        void onResult(List<CommonModel> results);
    }

    public AddressSearchTask(String text, double lat, double lon, Callback callback) {
        this.text = text;
        this.lat = lat;
        this.lon = lon;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected List<CommonModel> doInBackground(Void... voids) {
        try {
            String json = AppUtils.readUrl(App.tripPlannerApi + "address/search?q=" + Uri.encode(text) + "&lat=" + lat + "&lon=" + lon);
            SavedAddress[] found = AppUtils.fromJson(json, SavedAddress[].class);
            List<CommonModel> results = new ArrayList<>();
            for (SavedAddress address : found) {
                results.add(new CommonModel(address, 20));
            }
            return results;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onCancelled() {
        callback.onCancel();
    }

    @Override
    protected void onPostExecute(List<CommonModel> results) {
        callback.onResult(results);
    }
}
