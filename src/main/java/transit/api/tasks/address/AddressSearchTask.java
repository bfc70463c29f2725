package transit.api.tasks.address;

import android.net.Uri;

import com.mellavio.myttc.old.App;
import com.mellavio.myttc.old.Util.AppUtils;
import com.mellavio.transitprediction.Database.Model.CommonModel;
import com.mellavio.transitprediction.Model.SavedAddress;

import java.util.ArrayList;
import java.util.List;

import transit.api.tasks.ApiTask;

/**
 * Asks the address search for the addresses matching text, nearest to lat/lon first. The result
 * is a list of address rows (type 20), or null after an error.
 */
public class AddressSearchTask extends ApiTask<List<CommonModel>> {
    private final String text;
    private final double lat, lon;

    public interface Callback extends ApiTask.Callback<List<CommonModel>> {
    }

    public AddressSearchTask(String text, double lat, double lon, Callback callback) {
        super(callback);
        this.text = text;
        this.lat = lat;
        this.lon = lon;
    }

    @Override
    protected List<CommonModel> request() throws Exception {
        String json = AppUtils.readUrl(App.tripPlannerApi + "address/search?q=" + Uri.encode(text) + "&lat=" + lat + "&lon=" + lon);
        List<CommonModel> results = new ArrayList<>();
        for (SavedAddress address : AppUtils.<SavedAddress[]>fromJson(json, SavedAddress[].class)) {
            results.add(new CommonModel(address, 20));
        }
        return results;
    }
}
