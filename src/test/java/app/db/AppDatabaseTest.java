/*
 * Exercises the app's SQLite store through DatabaseContract and AppDatabase under Robolectric:
 * table creation, upgrades from schema versions 1 to 3, and add, find, rename, reorder and delete
 * for favourites, routes, scheduled arrivals and addresses. Rows are built with the stop and route
 * helpers and read back through titles, which flattens each CommonModel to "type:title" so a whole
 * list compares as strings. The row types seen are 4 for headers, 0 for favourites, 27 for the
 * favourites footer, 3 for routes, 29 for scheduled arrivals and 21 to 24 for addresses.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mellavio.myttc.old.AppTestBase;
import com.mellavio.ottawatransit.R;
import com.mellavio.transitprediction.Database.Model.CommonModel;
import com.mellavio.transitprediction.Database.Model.Route;
import com.mellavio.transitprediction.Database.Model.Stop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import repository.DatabaseContract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest extends AppTestBase {
    /**
     * Builds an "oc" stop on route 6 with the given id, code and name, with every other field
     * fixed, so two stops differ only in these three.
     */
    private static Stop stop(String id, String code, String name) {
        Stop s = new Stop();
        s.setStop_id(id);
        s.setStop_code(code);
        s.setStop_name(name);
        s.setAgency("oc");
        s.setRoute("6");
        s.setRouteBranch("6");
        s.setTowards("ByWard Market");
        s.setRoute_color("0065B3");
        s.setRoute_text_color("FFFFFF");
        return s;
    }

    /**
     * Builds an "oc" route whose short name and branch are both tag; the assertions read this name
     * back through getTag.
     */
    private static Route route(String tag) {
        Route r = new Route();
        r.setRoute_short_name(tag);
        r.setRoute_long_name("Route " + tag);
        r.setAgency("oc");
        r.setRoute_color("0065B3");
        r.setRoute_text_color("FFFFFF");
        r.setRouteBranch(tag);
        return r;
    }

    /**
     * Takes the title from the stop, else the route tag, else the address, else the model's own
     * title, so headers and footers show their label.
     */
    private static List<String> titles(List items) {
        List<String> out = new ArrayList<>();
        for (Object o : items) {
            CommonModel m = (CommonModel) o;
            out.add(m.getType() + ":" + (m.getStop() != null ? m.getStop().getTitle() : m.getRoute() != null ? m.getRoute().getTag()
                    : m.getAddress() != null ? m.getAddress().getTitle() : m.getTitle()));
        }
        return out;
    }

    @Test
    public void tablesAreMadeAtStart() {
        // Opening the store should make all six tables; a count below 6 means one of the named
        // tables was not made.
        database();
        Cursor c = SQLiteDatabase.openDatabase(context.getDatabasePath("transit.db").getPath(), null, 0)
                .rawQuery("select name from sqlite_master where type='table' and name in ('favorites','recent_stops','routes','recent_routes','saved_address','scheduled_arrival')", null);
        assertEquals(6, c.getCount());
        c.close();
    }

    @Test
    public void upgradeFromVersions1To3KeepsRowsAndAddsColumns() {
        // Each pass writes a file at that version's schema with one favourite, one route and one
        // scheduled arrival, then opens it through AppDatabase so that the upgrade runs.
        for (int version = 1; version <= 3; version++) {
            String name = "v" + version + ".db";
            SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(name), null);
            // The stop columns grow with the loop: the colour columns from version 2 up,
            // fancyDirection at version 3.
            String stops = "(id INTEGER PRIMARY KEY AUTOINCREMENT,stopCode TEXT, route TEXT, direction TEXT,title TEXT,stopId TEXT,lat TEXT,lon TEXT, sort_order INTEGER, agency TEXT, mode INTEGER, source INTEGER"
                    + (version >= 2 ? ", routeColor TEXT, routeTextColor TEXT" : "") + (version >= 3 ? ", fancyDirection TEXT" : "") + ")";
            old.execSQL("CREATE TABLE favorites " + stops);
            old.execSQL("CREATE TABLE recent_stops " + stops);
            old.execSQL("CREATE TABLE routes (id INTEGER PRIMARY KEY, tag TEXT, title TEXT, color TEXT, opposite_color TEXT, agency TEXT,mode INTEGER, source INTEGER,sort_order INTEGER)");
            old.execSQL("CREATE TABLE recent_routes (id INTEGER PRIMARY KEY, tag TEXT, title TEXT, color TEXT, opposite_color TEXT, agency TEXT,mode INTEGER, source INTEGER,sort_order INTEGER)");
            old.execSQL("CREATE TABLE scheduled_arrival (id INTEGER PRIMARY KEY, tag TEXT, title TEXT, lat TEXT, lon TEXT,stopid TEXT,towards TEXT, route TEXT, sort_order INTEGER, agency TEXT,mode INTEGER, source INTEGER)");
            old.execSQL("INSERT INTO favorites (stopCode, route, title, agency) VALUES ('S1', '95', 'Blair', 'oc')");
            old.execSQL("INSERT INTO routes (tag, title, agency) VALUES ('95', 'Orleans', 'oc')");
            old.execSQL("INSERT INTO scheduled_arrival (tag, route, title, agency) VALUES ('T1', '95', 'Blair', 'oc')");
            // The stored user version below the helper's current one is what makes the open an
            // upgrade rather than a create.
            old.setVersion(version);
            old.close();

            SQLiteDatabase db = new AppDatabase(context, name).getWritableDatabase();
            Cursor c = db.rawQuery("select title, routeColor, fancyDirection, routeBranch from favorites", null);
            assertTrue(c.moveToFirst());
            assertEquals("Blair", c.getString(0));
            // For example, a version 1 row had no routeColor column and reads "666666" after the
            // upgrade, while from version 2 the column already existed and the unset value stays
            // null.
            assertEquals(version == 1 ? "666666" : null, c.getString(1));
            // fancyDirection likewise reads "" where the upgrade adds it (versions 1 and 2) and
            // null where version 3 already had it.
            assertEquals(version <= 2 ? "" : null, c.getString(2));
            // routeBranch is new at every version and is filled from the row's route, "95".
            assertEquals("95", c.getString(3));
            c.close();
            c = db.rawQuery("select routeBranch, color, opposite_color from scheduled_arrival", null);
            assertTrue(c.moveToFirst());
            // Scheduled arrivals get routeBranch from route and the colours "666666" on "FFFFFF"
            // at every version.
            assertEquals(Arrays.asList("95", "666666", "FFFFFF"), Arrays.asList(c.getString(0), c.getString(1), c.getString(2)));
            c.close();
            c = db.rawQuery("select routeBranch from routes", null);
            assertTrue(c.moveToFirst());
            assertEquals("95", c.getString(0));
            c.close();
            db.close();
        }

        // A version 3 database that never made its recent routes or scheduled arrivals.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("bare.db"), null);
        old.execSQL("CREATE TABLE routes (id INTEGER PRIMARY KEY, tag TEXT, title TEXT, color TEXT, opposite_color TEXT, agency TEXT,mode INTEGER, source INTEGER,sort_order INTEGER)");
        for (String table : new String[]{"favorites", "recent_stops"}) {
            old.execSQL("CREATE TABLE " + table + " (id INTEGER PRIMARY KEY AUTOINCREMENT,stopCode TEXT, route TEXT, direction TEXT,title TEXT,stopId TEXT,lat TEXT,lon TEXT, sort_order INTEGER, agency TEXT, mode INTEGER, source INTEGER, routeColor TEXT, routeTextColor TEXT, fancyDirection TEXT)");
        }
        old.setVersion(3);
        old.close();
        // recent_routes and scheduled_arrival must be made during this upgrade or on first write,
        // or both adds below would return false.
        AppDatabase bare = new AppDatabase(context, "bare.db");
        assertTrue(bare.addRoute(route("95"), true));
        assertTrue(bare.addScheduledArrival(stop("T1", "3001", "Hurdman")));
        // One header plus one row shows that the made table has the columns getScheduledArrivals
        // reads.
        assertEquals(Arrays.asList("4:Last seen", "29:Hurdman"), titles(bare.getScheduledArrivals(context)));
        bare.close();
    }

    @Test
    public void favoritesAreAddedFoundRenamedReorderedAndDeleted() {
        DatabaseContract db = database();
        assertTrue(db.addFavorite(stop("ID1", "3000", "Blair")));
        // This favourite has an empty stop code, so only its id tells it apart.
        assertTrue(db.addFavorite(stop("ID2", "", "Hurdman")));
        List items = db.getDisplayItems("oc", context);
        assertEquals(Arrays.asList("4:Favorites", "0:Blair", "0:Hurdman", "27:Footer"), titles(items));
        Stop first = ((CommonModel) items.get(1)).getStop();
        // sort_order starts at 1 and follows insertion: Blair is 1 and Hurdman is 2.
        assertEquals(Arrays.asList("ID1", "3000", 1), Arrays.asList(first.getStop_id(), first.getStop_code(), first.getSort_order()));
        assertEquals(2, ((CommonModel) items.get(2)).getStop().getSort_order());

        // A stop counts as a favourite when its code matches, even under another id; with an empty
        // code the id decides, so ID2 is found and ID9 is not.
        assertTrue(db.isFavorite(stop("other", "3000", null)));
        assertTrue(db.isFavorite(stop("ID2", "", null)));
        assertFalse(db.isFavorite(stop("ID9", "", null)));

        db.updateFavoriteTitle(stop("ID1", "3000", "Blair"), "Home stop");
        // The whole displayed list is passed back, header and footer included; swapping positions
        // 1 and 2 puts Hurdman first, under its new title.
        db.updateFavoriteOrder(Arrays.asList(items.get(0), items.get(2), items.get(1), items.get(3)));
        assertEquals(Arrays.asList("4:Favorites", "0:Hurdman", "0:Home stop", "27:Footer"), titles(db.getDisplayItems("oc", context)));

        // One favourite goes by stop and the other by its stored id; with none left, the list is
        // empty, header and footer included.
        db.deleteFavorite(stop("ID1", "3000", null));
        assertFalse(db.isFavorite(stop("ID1", "3000", null)));
        db.deleteFavoriteById(((CommonModel) items.get(2)).getStop().getId());
        assertTrue(db.getDisplayItems("oc", context).isEmpty());
    }

    @Test
    public void routesAreSavedOnceRecentsKeepFourAndTheyReorderAndDelete() {
        DatabaseContract db = database();
        assertTrue(db.addRoute(route("95"), false));
        // A second save of the same tag returns false, so saved routes hold one row per tag.
        assertFalse(db.addRoute(route("95"), false));
        assertTrue(db.addRoute(route("6"), false));
        assertTrue(db.isRouteSaved(route("95")));
        // Six recents are added and only the four newest are kept, newest first: R6, R5, R4, R3.
        for (int i = 1; i <= 6; i++) {
            db.addRoute(route("R" + i), true);
        }
        assertEquals(Arrays.asList("3:R6", "3:R5", "3:R4", "3:R3"), titles(db.getRecentRoutes("oc")));

        AppDatabase app = (AppDatabase) db;
        // getRoutes is not in the contract, hence the cast; the recents added above do not appear
        // in it.
        List routes = app.getRoutes("oc");
        assertEquals(Arrays.asList("3:95", "3:6"), titles(routes));
        db.updateRouteOrder(Arrays.asList(routes.get(1), routes.get(0)));
        assertEquals(Arrays.asList("3:6", "3:95"), titles(app.getRoutes("oc")));

        db.deleteRoute(route("95"));
        assertFalse(db.isRouteSaved(route("95")));
        // routes.get(1) is still route "6" from before the reorder, so deleting it by id empties
        // the saved list.
        db.deleteRouteById(((CommonModel) routes.get(1)).getRoute().getId());
        assertTrue(app.getRoutes("oc").isEmpty());
    }

    @Test
    public void scheduledArrivalsAreListedUnderLastSeenReorderedAndDeleted() {
        DatabaseContract db = database();
        // A stop with no code and no destination shows how nulls are stored.
        Stop noCode = stop("T1", null, "Blair");
        noCode.setTowards(null);
        assertTrue(db.addScheduledArrival(noCode));
        // The add writes "" into the caller's own Stop for a null code or destination, so the
        // object passed in is changed.
        assertEquals(Arrays.asList("", ""), Arrays.asList(noCode.getStop_code(), noCode.getTowards()));
        assertTrue(db.addScheduledArrival(stop("T2", "3001", "Hurdman")));
        // Matching works as for favourites: id T1 with no code, or code 3001 under another id.
        assertTrue(db.isScheduledArrival(stop("T1", null, null)));
        assertTrue(db.isScheduledArrival(stop("x", "3001", null)));

        AppDatabase app = (AppDatabase) db;
        List items = app.getScheduledArrivals(context);
        // Scheduled arrivals list under a "Last seen" header as type 29, with no footer.
        assertEquals(Arrays.asList("4:Last seen", "29:Blair", "29:Hurdman"), titles(items));
        db.updateScheduledArrivalOrder(Arrays.asList(items.get(0), items.get(2), items.get(1)));
        assertEquals(Arrays.asList("4:Last seen", "29:Hurdman", "29:Blair"), titles(app.getScheduledArrivals(context)));

        db.deleteScheduledArrival(stop("T2", "3001", null));
        // items.get(1) is still Blair from the first read.
        db.deleteScheduledArrivalById(((CommonModel) items.get(1)).getStop().getId());
        assertTrue(app.getScheduledArrivals(context).isEmpty());

        // A missing table is made again, whole, after the failed read.
        app.getWritableDatabase().execSQL("DROP TABLE scheduled_arrival");
        // Reading without the table returns null, not an empty list.
        assertNull(app.getScheduledArrivals(context));
        assertTrue(db.addScheduledArrival(stop("T2", "3001", "Hurdman")));
        assertEquals(Arrays.asList("4:Last seen", "29:Hurdman"), titles(app.getScheduledArrivals(context)));
    }

    @Test
    public void displayItemsListEachSectionUnderItsHeader() {
        DatabaseContract db = database();
        db.addRoute(route("95"), false);
        // With only a saved route, the list holds just that section: no favourites header and no
        // footer.
        assertEquals(Arrays.asList("4:Routes", "3:95"), titles(db.getDisplayItems("oc", context)));
        db.addFavorite(stop("ID1", "3000", "Blair"));
        db.addScheduledArrival(stop("T1", "3001", "Hurdman"));
        // The sections come in a fixed order: favourites with their footer, then routes, then last
        // seen.
        assertEquals(Arrays.asList("4:" + context.getString(R.string.favorites), "0:Blair", "27:Footer", "4:Routes", "3:95", "4:Last seen", "29:Hurdman"),
                titles(db.getDisplayItems("oc", context)));
    }

    @Test
    public void addressesAreSavedOnceAndRecentsKeepTheTwentyNewest() {
        DatabaseContract db = database();
        assertTrue(db.saveAddress("50 Rideau St", 45.4255, -75.6919, 23));
        // The same text in the same type returns false and keeps the first coordinates, as the
        // check on the type 23 row below shows.
        assertFalse(db.saveAddress("50 Rideau St", 45.0, -75.0, 23));
        // The same text under another type is a separate row.
        assertTrue(db.saveAddress("50 Rideau St", 45.4255, -75.6919, 22));
        // This makes 22 recents of type 22, counting the first one; 20 are kept, newest first, so
        // the first saved text and the first numbered one drop and the second numbered one comes
        // last.
        for (int i = 1; i <= 21; i++) {
            db.saveAddress(i + " Bank St", 45.4, -75.69, 22);
        }
        List recents = db.getItems(22, 22);
        assertEquals(20, recents.size());
        assertEquals("22:21 Bank St", titles(recents).get(0));
        assertEquals("22:2 Bank St", titles(recents).get(19));
        // The second argument becomes the row type: a type 23 row read with 24 comes back as type
        // 24.
        CommonModel home = (CommonModel) db.getItems(23, 24).get(0);
        assertEquals(Arrays.asList(24, 45.4255, -75.6919), Arrays.asList(home.getType(), home.getAddress().getLat(), home.getAddress().getLon()));
        assertTrue(db.getItems(21, 21).isEmpty());
    }
}
