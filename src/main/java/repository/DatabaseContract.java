/*
 * Declares the storage operations for favourite stops, saved and recent routes, scheduled arrivals
 * and saved or recent addresses. Most add, delete and check methods return a boolean. The list
 * methods are raw-typed, and the tests cast each element to CommonModel.
 */
package repository;

import android.content.Context;

import com.mellavio.transitprediction.Database.Model.Route;
import com.mellavio.transitprediction.Database.Model.Stop;

import java.util.List;

/**
 * The saved stops, routes, scheduled arrivals and addresses, as the screens reach them through
 * BaseActivity.getDatabase().
 */
public interface DatabaseContract {
    void createTables();

    List getDisplayItems(String agency, Context context);

    boolean addFavorite(Stop stop);

    boolean isFavorite(Stop stop);

    boolean saveAddress(String address, double lat, double lon, int type);

    /**
     * As the tests show, rows of the given type come back tagged with viewType as their row type.
     */
    List getItems(int type, int viewType);

    void updateFavoriteOrder(List favoriteItems);

    void updateScheduledArrivalOrder(List scheduledArrivals);

    void updateRouteOrder(List routeList);

    boolean addScheduledArrival(Stop stop);

    boolean deleteFavorite(Stop stop);

    boolean deleteFavoriteById(int stopid);

    boolean deleteRoute(Route route);

    boolean deleteRouteById(int id);

    boolean deleteScheduledArrivalById(int stopId);

    boolean deleteScheduledArrival(Stop stop);

    boolean addRoute(Route route, boolean recent);

    boolean isRouteSaved(Route route);

    boolean isScheduledArrival(Stop stop);

    List getRecentRoutes(String agency);

    boolean updateFavoriteTitle(Stop stop, String title);
}
