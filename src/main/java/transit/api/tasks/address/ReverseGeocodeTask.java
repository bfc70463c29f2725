/*
 * Reads one address for a point. Each coordinate goes into the query as the default decimal text
 * of a Java double, and the JSON body becomes a SavedAddress; ApiTask turns any exception into a
 * null result.
 */
package transit.api.tasks.address;

import com.mellavio.myttc.old.App;
import com.mellavio.myttc.old.Util.AppUtils;
import com.mellavio.transitprediction.Model.SavedAddress;

import transit.api.tasks.ApiTask;

/**
 * Asks the reverse geocoder for the address nearest to lat/lon; null after an error.
 */
public class ReverseGeocodeTask extends ApiTask<SavedAddress> {
    private final double lat, lon;

    public interface Callback extends ApiTask.Callback<SavedAddress> {
    }

    public ReverseGeocodeTask(double lat, double lon, Callback callback) {
        super(callback);
        this.lat = lat;
        this.lon = lon;
    }

    @Override
    protected SavedAddress request() throws Exception {
        return AppUtils.fromJson(AppUtils.readUrl(App.tripPlannerApi + "address/reverse?lat=" + lat + "&lon=" + lon), SavedAddress.class);
    }
}
