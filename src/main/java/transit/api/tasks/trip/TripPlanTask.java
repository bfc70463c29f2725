package transit.api.tasks.trip;

import com.mellavio.myttc.old.Util.AppUtils;
import com.mellavio.transitprediction.TripPlanner.Model.TimeOption;
import com.mellavio.transitprediction.TripPlanner.Model.TripPlace;
import com.mellavio.transitprediction.TripPlanner.Model.TripResponse;

import transit.api.tasks.ApiTask;

/**
 * Asks the trip planner at api for itineraries between two places at the time option; the
 * response is null when the planner could not be reached.
 */
public class TripPlanTask extends ApiTask<TripResponse> {
    private final String api;
    private final TripPlace from, to;
    private final TimeOption timeOption;

    public interface Callback extends ApiTask.Callback<TripResponse> {
    }

    public TripPlanTask(String api, TripPlace from, TripPlace to, TimeOption timeOption, Callback callback) {
        super(callback);
        this.api = api;
        this.from = from;
        this.to = to;
        this.timeOption = timeOption;
    }

    @Override
    protected TripResponse request() throws Exception {
        String url = api + "plan?fromLat=" + from.getLat() + "&fromLon=" + from.getLon() + "&toLat=" + to.getLat() + "&toLon=" + to.getLon()
                + "&date=" + timeOption.getDate() + "&time=" + timeOption.getTime() + "&arriveBy=" + !timeOption.isDepartureTime();
        return AppUtils.fromJson(AppUtils.readUrl(url), TripResponse.class);
    }
}
