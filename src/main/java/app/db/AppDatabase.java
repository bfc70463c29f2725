/*
 * Keeps a transit app's saved data in one SQLite database: favorite stops, routes, recent routes,
 * scheduled-arrival stops and saved addresses. Writers insert, renumber or delete rows. Readers
 * turn rows into Stop, Route or SavedAddress objects wrapped in CommonModel items, whose integer
 * type marks the list row kind, with 4 used for section headers. The schema is at version 4:
 * createTables makes the current tables, onUpgrade carries older files forward, and some readers
 * recreate a table when a query fails. Stop fields cross column names (stop_code goes to stopId or
 * stopid, stop_id to stopCode or tag), and every reader and writer here keeps that mapping.
 */
package app.db;

import util.AppLogger;
import repository.DatabaseContract;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mellavio.transitprediction.Database.Model.CommonModel;
import com.mellavio.transitprediction.Database.Model.Route;
import com.mellavio.transitprediction.Database.Model.Stop;
import com.mellavio.transitprediction.Model.SavedAddress;
import com.mellavio.transitprediction.R;

import java.util.ArrayList;
import java.util.List;

public class AppDatabase extends SQLiteOpenHelper implements DatabaseContract {
    /**
     * The one shared helper handed out by getInstance; it is set once and never cleared.
     */
    private static AppDatabase instance = null;



    /**
     * 4 is the schema version: opening a file made under version 1, 2 or 3 runs onUpgrade, and a
     * brand-new file runs the empty onCreate.
     */
    public AppDatabase(Context context, String dbName) {
        super(context, dbName, null, 4);
    }

    /**
     * Maps a scheduled_arrival row to a Stop. The tag column becomes stop_id and stopid becomes
     * stop_code, which matches what addScheduledArrival writes. Columns are found by name, so
     * their order in the table does not matter. The towards column is not read back.
     */
    private Stop readStop(Cursor cursor) {
        Stop p = new Stop();
        p.setId(cursor.getInt(cursor.getColumnIndex("id")));
        p.setStop_name(cursor.getString(cursor.getColumnIndex("title")));
        p.setRoute(cursor.getString(cursor.getColumnIndex("route")));
        p.setRouteBranch(cursor.getString(cursor.getColumnIndex("routeBranch")));
        p.setStop_id(cursor.getString(cursor.getColumnIndex("tag")));
        p.setStop_code(cursor.getString(cursor.getColumnIndex("stopid")));
        p.setStop_lat(cursor.getDouble(cursor.getColumnIndex("lat")));
        p.setStop_lon(cursor.getDouble(cursor.getColumnIndex("lon")));
        p.setAgency(cursor.getString(cursor.getColumnIndex("agency")));
        p.setSort_order(cursor.getInt(cursor.getColumnIndex("sort_order")));
        p.setDataSource(cursor.getInt(cursor.getColumnIndex("source")));
        p.setRouteType(cursor.getInt(cursor.getColumnIndex("mode")));
        p.setRoute_color(cursor.getString(cursor.getColumnIndex("color")));
        p.setRoute_text_color(cursor.getString(cursor.getColumnIndex("opposite_color")));
        return p;
    }

    /**
     * Maps a row of routes or recent_routes to a Route. The tag column fills the short name and
     * title fills the long name, so methods that match rows on tag compare against
     * getRoute_short_name.
     */
    private Route readRoute(Cursor cursor) {
        Route r = new Route();
        r.setId(cursor.getInt(cursor.getColumnIndex("id")));
        r.setRoute_short_name(cursor.getString(cursor.getColumnIndex("tag")));
        r.setRouteBranch(cursor.getString(cursor.getColumnIndex("routeBranch")));
        r.setRoute_long_name(cursor.getString(cursor.getColumnIndex("title")));
        r.setRoute_color(cursor.getString(cursor.getColumnIndex("color")));
        r.setRoute_text_color(cursor.getString(cursor.getColumnIndex("opposite_color")));
        r.setAgency(cursor.getString(cursor.getColumnIndex("agency")));
        r.setRoute_type(cursor.getInt(cursor.getColumnIndex("mode")));
        r.setSort_order(cursor.getInt(cursor.getColumnIndex("sort_order")));
        r.setDatasource(cursor.getInt(cursor.getColumnIndex("source")));
        return r;
    }

    /**
     * Maps a favorites row to a Stop and undoes the crossed names that toContentValues writes:
     * stopCode becomes stop_id and stopId becomes stop_code. The agency colors are copied from the
     * route colors, since favorites rows hold no separate agency colors.
     */
    private Stop readSavedStop(Cursor cursor) {
        Stop p = new Stop();
        p.setId(cursor.getInt(cursor.getColumnIndex("id")));
        p.setRoute(cursor.getString(cursor.getColumnIndex("route")));
        p.setRouteBranch(cursor.getString(cursor.getColumnIndex("routeBranch")));
        p.setStop_lat(cursor.getDouble(cursor.getColumnIndex("lat")));
        p.setStop_lon(cursor.getDouble(cursor.getColumnIndex("lon")));
        p.setStop_id(cursor.getString(cursor.getColumnIndex("stopCode")));
        p.setStop_code(cursor.getString(cursor.getColumnIndex("stopId")));
        p.setStop_name(cursor.getString(cursor.getColumnIndex("title")));
        p.setTowards(cursor.getString(cursor.getColumnIndex("direction")));
        p.setFancyTowards(cursor.getString(cursor.getColumnIndex("fancyDirection")));
        p.setAgency(cursor.getString(cursor.getColumnIndex("agency")));
        p.setSort_order(cursor.getInt(cursor.getColumnIndex("sort_order")));
        p.setDataSource(cursor.getInt(cursor.getColumnIndex("source")));
        p.setRouteType(cursor.getInt(cursor.getColumnIndex("mode")));
        p.setRoute_color(cursor.getString(cursor.getColumnIndex("routeColor")));
        p.setRoute_text_color(cursor.getString(cursor.getColumnIndex("routeTextColor")));
        p.setAgency_color(p.getRoute_color());
        p.setAgency_text_color(p.getRoute_text_color());
        return p;
    }

    /**
     * Synchronized so two threads cannot both build a helper. Only the first call's context and
     * dbName are used; later calls get that same helper whatever name they pass.
     */
    public synchronized static DatabaseContract getInstance(Context context, String dbName) {
        if (instance == null) {
            instance = new AppDatabase(context, dbName);
        }

        return instance;
    }

    /**
     * Builds a favorites row from a Stop using the crossed names: stop_code goes into stopId and
     * stop_id into stopCode, as readSavedStop expects. No id or sort_order is set here. SQLite
     * assigns the id, and addFavorite adds sort_order itself.
     */
    private ContentValues toContentValues(Stop stop) {
        ContentValues values = new ContentValues();

        values.put("stopId", stop.getStop_code());
        values.put("stopCode", stop.getStop_id());
        values.put("title", stop.getStop_name());
        values.put("lat", stop.getStop_lat());
        values.put("lon", stop.getStop_lon());
        values.put("direction", stop.getTowards());
        values.put("route", stop.getRoute());
        values.put("routeBranch", stop.getRouteBranch());
        values.put("agency", stop.getAgency());
        values.put("mode", stop.getRouteType());
        values.put("source", stop.getDataSource());
        values.put("routeColor", stop.getRoute_color());
        values.put("routeTextColor", stop.getRoute_text_color());

        values.put("fancyDirection", stop.getFancyTowards());
        values.put("routeBranch", stop.getRouteBranch());

        return values;
    }


    /**
     * Creates all six tables in their version-4 shape. IF NOT EXISTS lets it run on every start
     * without touching data. Because onCreate does nothing, this has to run before the other
     * methods find their tables. If one statement fails, the error is logged and the statements
     * after it are skipped.
     */
    @Override
    public void createTables() {
        try {
            SQLiteDatabase db = getWritableDatabase();

            // Only favorites and recent_stops use AUTOINCREMENT, so their ids are never reused
            // after a delete. lat and lon are TEXT in every table and are turned back into doubles
            // by getDouble when read.
            db.execSQL("CREATE TABLE IF NOT EXISTS favorites (id INTEGER PRIMARY KEY AUTOINCREMENT,stopCode TEXT, route TEXT, direction TEXT,title TEXT,stopId TEXT,lat TEXT,lon TEXT, sort_order INTEGER, agency TEXT, mode INTEGER, source INTEGER, routeColor TEXT, routeTextColor TEXT, fancyDirection TEXT, routeBranch TEXT);");
            db.execSQL("CREATE TABLE  IF NOT EXISTS recent_stops (id INTEGER PRIMARY KEY AUTOINCREMENT,stopCode TEXT,route TEXT ,direction TEXT,title TEXT,stopId TEXT,lat TEXT,lon TEXT,  sort_order INTEGER, agency TEXT, mode INTEGER, source INTEGER, routeColor TEXT, routeTextColor TEXT, fancyDirection TEXT, routeBranch TEXT);");
            db.execSQL("CREATE TABLE IF NOT EXISTS routes (id INTEGER PRIMARY KEY, tag TEXT, title TEXT, color TEXT, opposite_color TEXT, agency TEXT,mode INTEGER, source INTEGER,sort_order INTEGER, routeBranch TEXT);");
            db.execSQL("CREATE TABLE IF NOT EXISTS recent_routes (id INTEGER PRIMARY KEY, tag TEXT, title TEXT, color TEXT, opposite_color TEXT, agency TEXT,mode INTEGER, source INTEGER,sort_order INTEGER, routeBranch TEXT);");
            db.execSQL("CREATE TABLE IF NOT EXISTS saved_address (id INTEGER PRIMARY KEY, type INTEGER, address TEXT, lat TEXT, lon TEXT);");
            db.execSQL("CREATE TABLE IF NOT EXISTS scheduled_arrival (id INTEGER PRIMARY KEY, tag TEXT, title TEXT, lat TEXT, lon TEXT,stopid TEXT,towards TEXT, route TEXT, sort_order INTEGER, agency TEXT,mode INTEGER, source INTEGER, routeBranch TEXT, color TEXT, opposite_color TEXT);");
        } catch (Exception e) {
            AppLogger.logException("AppDB", e);
        }
    }

    /**
     * Builds the home list in this order: favorites header (type 4), favorite stops (type 0),
     * footer (type 27), forecast header (type 4), routes (type 3), then the scheduled-arrival
     * section. Each section appears only when it has rows, so with nothing saved the list is
     * empty. On an exception, whatever items were gathered so far are returned.
     */
    @Override
    public List getDisplayItems(String agency, Context context) {
        List displayItems = new ArrayList();
        try {
            SQLiteDatabase db = getReadableDatabase();

            Cursor cursor = db.rawQuery("select * from favorites order by sort_order", null);
            if (cursor.moveToFirst()) {
                do {
                    displayItems.add(new CommonModel(readSavedStop(cursor), 0));
                } while (cursor.moveToNext());
            }
            cursor.close();
            // The header goes in at index 0 after the loop, so it sits above the stops only when
            // at least one favorite exists; for example, two favorites give header, A, B, footer.
            if (!displayItems.isEmpty()) {
                displayItems.add(0, new CommonModel(context.getString(R.string.favorites), 4));
                displayItems.add(new CommonModel("Footer", 27));
            }

            // getRoutes returns null on failure, and this check treats that like an empty list.
            List routes = getRoutes(agency);
            if (routes != null && !routes.isEmpty()) {
                displayItems.add(new CommonModel(context.getString(R.string.forecast_text), 4));
                displayItems.addAll(routes);
            }


            // This section already carries its own last_seen header, so none is added here.
            List sh = getScheduledArrivals(context);
            if (sh != null && !sh.isEmpty()) {
                displayItems.addAll(sh);
            }


        } catch (Exception e) {
            AppLogger.logException("AppDB", e);
        }

        return displayItems;
    }

    /**
     * Appends a favorite at the end of the user's order. The new row's sort_order is one more than
     * the largest one stored; for example, 5 becomes 6. Nothing here checks for an existing row;
     * isFavorite is the lookup for that. Returns true unless an exception is thrown.
     */
    @Override
    public boolean addFavorite(Stop stop) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            ContentValues values = toContentValues(stop);

            Cursor cursor = db.rawQuery("select max(sort_order) from favorites", null);
            cursor.moveToNext();
            int max = cursor.getInt(0);
            cursor.close();

            max++;

            values.put("sort_order", max);


            db.insert("favorites", null, values);

            return true;
        } catch (Exception e) {
            AppLogger.logException("AppDB", e);
        }
        return false;
    }

    /**
     * Looks a stop up by one key. When stop_code is non-empty it is matched against the stopId
     * column (SQLite column names ignore case); otherwise stop_id is matched against stopCode. The
     * agency must match too. deleteFavorite makes the same choice, so the two agree. Any exception
     * gives false.
     */
    @Override
    public boolean isFavorite(Stop stop) {
        try {
            Cursor cursor = null;
            if (stop.getStop_code() != null && stop.getStop_code().length() > 0) {
                cursor = getReadableDatabase().rawQuery("select id from favorites where stopid=? and agency=?", new String[]{stop.getStop_code(), stop.getAgency()});
            } else {
                cursor = getReadableDatabase().rawQuery("select id from favorites where stopCode=? and agency=?", new String[]{stop.getStop_id(), stop.getAgency()});
            }

            // getCount runs the query. Any number of matching rows counts as a favorite.
            if (cursor.getCount() > 0) {
                cursor.close();
                return true;
            }
            cursor.close();
        } catch (Exception e) {
            AppLogger.logException("AppDB", e);
        }

        return false;
    }


    /**
     * Saves an address under a type only if that exact address text is not already saved for that
     * type, and returns true just when a row was added. lat and lon are stored as their string
     * forms.
     */
    @Override
    public boolean saveAddress(String address, double lat, double lon, int type) {
        try {
            Cursor cursor = getReadableDatabase().rawQuery("select count(*) from saved_address where address=? and type=" + type, new String[]{address});
            cursor.moveToNext();

            int count = cursor.getInt(0);

            cursor.close();

            if (count == 0) {
                // A rawQuery cursor runs its statement only when it is stepped, so moveToNext is
                // what actually performs the insert.
                cursor = getWritableDatabase().rawQuery("insert into saved_address (type,address,lat,lon) values (?,?,?,?)", new String[]{String.valueOf(type), address, String.valueOf(lat), String.valueOf(lon)});
                cursor.moveToNext();
                cursor.close();
                // Only type 22 is trimmed. Other types keep every row, though getItems still shows
                // at most 20 of them.
                if (type == 22) {
                    // keep only the 20 newest entries of this type
                    getWritableDatabase().execSQL("DELETE FROM saved_address WHERE type = " + type + " and id NOT IN ( SELECT id FROM saved_address where type = " + type + "  ORDER BY id DESC LIMIT 20)");
                }

                return true;
            }
        } catch (Exception e) {
            AppLogger.logException("AppDB", e);
        }

        return false;
    }

    /**
     * Returns up to 20 addresses of one type, newest id first, each wrapped with the caller's
     * viewType. Columns are read by position, which relies on the saved_address column order id,
     * type, address, lat, lon. On any failure it makes sure the table and a type index exist and
     * returns null, so callers must handle null.
     */
    @Override
    public List getItems(int type, int viewType) {
        try {
            List addresses = new ArrayList();
            Cursor cursor = getReadableDatabase().rawQuery("select * from saved_address where type = " + type + " order by id desc LIMIT 20", null);
            if (cursor.moveToFirst()) {
                do {
                    // Index 1 (type) is not read because the queried type is passed straight in.
                    addresses.add(new CommonModel(new SavedAddress(cursor.getInt(0), type, cursor.getString(2), cursor.getDouble(3), cursor.getDouble(4)), viewType));
                } while (cursor.moveToNext());
            }
            cursor.close();

            return addresses;
        } catch (Exception e) {
            AppLogger.logException("AppDB", e);
            try {
                getWritableDatabase().execSQL("CREATE TABLE IF NOT EXISTS saved_address (id INTEGER PRIMARY KEY, type INTEGER, address TEXT, lat TEXT, lon TEXT);");
                // This statement has no IF NOT EXISTS, so when the index already exists it throws
                // and the error is only logged.
                getWritableDatabase().execSQL("create index saved_address_type on saved_address(type)");
            } catch (Exception ex) {
                AppLogger.logException("AppDB", ex);
            }
        }

        return null;
    }

    /**
     * Left empty: a new database gets its tables from createTables, whose IF NOT EXISTS statements
     * also suit files that already have them.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
    }

    /**
     * The steps are 1 to 2, which adds stop colors; 2 to 3, which adds fancyDirection; and 3 to 4,
     * which adds routeBranch plus scheduled-arrival colors. Starting from version 1 runs all
     * three. Any other oldVersion matches no case and changes nothing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // each case falls through so every later migration is applied too
        switch (oldVersion) {
            case 1:
                addColorColumns(sqLiteDatabase);
            case 2:
                addFancyDirectionColumn(sqLiteDatabase);
            case 3:
                addRouteBranchColumns(sqLiteDatabase);
        }
    }

    /**
     * Existing favorites and recent_stops rows get fixed default route and text colors, so readers
     * find a value instead of null.
     */
    private void addColorColumns(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE favorites ADD routeColor TEXT");
        db.execSQL("ALTER TABLE favorites ADD routeTextColor TEXT");
        db.execSQL("UPDATE favorites SET routeColor = '666666', routeTextColor = 'FFFFFF'");

        db.execSQL("ALTER TABLE recent_stops ADD routeColor TEXT");
        db.execSQL("ALTER TABLE recent_stops ADD routeTextColor TEXT");
        db.execSQL("UPDATE recent_stops SET routeColor = '666666', routeTextColor = 'FFFFFF'");
    }

    /**
     * Old stop rows get an empty fancyDirection rather than null.
     */
    private void addFancyDirectionColumn(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE favorites ADD fancyDirection TEXT");
        db.execSQL("UPDATE favorites SET fancyDirection = ''");

        db.execSQL("ALTER TABLE recent_stops ADD fancyDirection TEXT");
        db.execSQL("UPDATE recent_stops SET fancyDirection = ''");
    }

    /**
     * Old rows get a routeBranch equal to their route (for stops) or their tag (for routes), so a
     * row saved without a branch acts as its own branch. Scheduled arrivals also gain color
     * columns, filled with the same defaults as addColorColumns.
     */
    private void addRouteBranchColumns(SQLiteDatabase db) {
        // These two tables were only made on demand, so an older database may lack them. They are
        // made here in their old shape, and the steps below bring them up to date.
        db.execSQL("CREATE TABLE IF NOT EXISTS recent_routes (id INTEGER PRIMARY KEY, tag TEXT, title TEXT, color TEXT, opposite_color TEXT, agency TEXT,mode INTEGER, source INTEGER,sort_order INTEGER);");
        db.execSQL("CREATE TABLE IF NOT EXISTS scheduled_arrival (id INTEGER PRIMARY KEY, tag TEXT, title TEXT, lat TEXT, lon TEXT,stopid TEXT,towards TEXT, route TEXT, sort_order INTEGER, agency TEXT,mode INTEGER, source INTEGER)");

        // ADD fails when the column already exists, and onUpgrade catches nothing, so these tables
        // must still be in their version-3 shape when this runs.
        db.execSQL("ALTER TABLE favorites ADD routeBranch TEXT");
        db.execSQL("UPDATE favorites SET routeBranch = route");

        db.execSQL("ALTER TABLE recent_stops ADD routeBranch TEXT");
        db.execSQL("UPDATE recent_stops SET routeBranch = route");

        db.execSQL("ALTER TABLE scheduled_arrival ADD routeBranch TEXT");
        db.execSQL("UPDATE scheduled_arrival SET routeBranch = route");

        db.execSQL("ALTER TABLE routes ADD routeBranch TEXT");
        db.execSQL("UPDATE routes SET routeBranch = tag");

        db.execSQL("ALTER TABLE recent_routes ADD routeBranch TEXT");
        db.execSQL("UPDATE recent_routes SET routeBranch = tag");

        db.execSQL("ALTER TABLE scheduled_arrival ADD color TEXT");
        db.execSQL("ALTER TABLE scheduled_arrival ADD opposite_color TEXT");
        db.execSQL("UPDATE scheduled_arrival SET color = '666666', opposite_color = 'FFFFFF'");
    }

    /**
     * Renumbers favorites 1, 2, 3 in list order, counting only type 0 items so that headers and
     * footers are skipped. For example, [header, A, B, footer] gives A the value 1 and B the value
     * 2. Each update runs as its own statement.
     */
    @Override
    public void updateFavoriteOrder(List favoriteItems) {
        int i = 1;
        for (Object favorite : favoriteItems) {
            if (((CommonModel) favorite).getType() == 0) {
                Cursor cursor = getWritableDatabase().rawQuery("update favorites set sort_order = ? where id = ?", new String[]{String.valueOf(i), String.valueOf(((CommonModel) favorite).getStop().getId())});
                cursor.moveToNext();
                cursor.close();
                i++;
            }
        }
    }

    /**
     * Applies the same renumbering to type 29 items in scheduled_arrival, keyed by the stop's row
     * id.
     */
    @Override
    public void updateScheduledArrivalOrder(List scheduledArrivals) {
        int i = 1;
        for (Object scheduledArrival : scheduledArrivals) {
            if (((CommonModel) scheduledArrival).getType() == 29) {
                Cursor cursor = getWritableDatabase().rawQuery("update scheduled_arrival set sort_order = ? where id = ?", new String[]{String.valueOf(i), String.valueOf(((CommonModel) scheduledArrival).getStop().getId())});
                cursor.moveToNext();
                cursor.close();
                i++;
            }
        }
    }

    /**
     * Applies the same renumbering to type 3 items in routes, keyed by the route's row id. Rows
     * missing from the list keep their old sort_order.
     */
    @Override
    public void updateRouteOrder(List routeList) {
        int i = 1;
        for (Object route : routeList) {
            if (((CommonModel) route).getType() == 3) {
                Cursor cursor = getWritableDatabase().rawQuery("update routes set sort_order = ? where id = ?", new String[]{String.valueOf(i), String.valueOf(((CommonModel) route).getRoute().getId())});
                cursor.moveToNext();
                cursor.close();
                i++;
            }
        }
    }

    /**
     * Appends a scheduled-arrival stop after the highest sort_order. It stores stop_id in tag and
     * stop_code in stopid, the way readStop reads them back. Returns false only when an exception
     * is thrown.
     */
    @Override
    public boolean addScheduledArrival(Stop stop) {
        try {
            Cursor cursor = getReadableDatabase().rawQuery("select max(sort_order) from scheduled_arrival", null);
            cursor.moveToNext();
            int sortOrder = cursor.getInt(0);
            cursor.close();

            sortOrder += 1;

            // A null in the String bind array makes the statement fail, so these two fields are
            // blanked first. This also changes the caller's Stop object.
            if (stop.getTowards() == null)
                stop.setTowards("");

            if (stop.getStop_code() == null)
                stop.setStop_code("");

            cursor = getWritableDatabase().rawQuery("insert into scheduled_arrival (tag,title,lat,lon,stopid,towards,route,sort_order,agency,mode,source,routeBranch, color, opposite_color) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new String[]{stop.getStop_id(), stop.getTitle(), String.valueOf(stop.getStop_lat()), String.valueOf(stop.getStop_lon()), stop.getStop_code(), stop.getTowards(), stop.getRoute(), "" + sortOrder, stop.getAgency(), String.valueOf(stop.getRouteType()), String.valueOf(stop.getDataSource()), stop.getRouteBranch(), stop.getRoute_color(), stop.getRoute_text_color()});
            cursor.moveToNext();
            cursor.close();

            return true;
        } catch (Exception e) {
            AppLogger.logException("AppDB", e);
            return false;
        }
    }



    /**
     * Removes every favorite row for this stop, using the same key choice as isFavorite. Returns
     * true even when no row matched.
     */
    @Override
    public boolean deleteFavorite(Stop stop) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            if (stop.getStop_code() != null && !stop.getStop_code().isEmpty()) {
                db.delete("favorites", "stopid=? AND agency = ?", new String[]{stop.getStop_code(), stop.getAgency()});
            } else {
                db.delete("favorites", "stopCode=? AND agency = ?", new String[]{stop.getStop_id(), stop.getAgency()});
            }

            return true;
        } catch (Exception e) {
            AppLogger.logException("AppDB", e);
        }

        return false;
    }

    /**
     * Deletes by the table's own row id, the value readSavedStop puts in Stop.getId.
     */
    @Override
    public boolean deleteFavoriteById(int stopid) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.delete("favorites", "id=" + stopid, null);

            return true;
        } catch (Exception e) {
            AppLogger.logException("AppDB", e);
        }

        return false;
    }

    /**
     * Deletes routes by agency and tag, the same key addRoute uses to spot duplicates.
     * recent_routes is left untouched.
     */
    @Override
    public boolean deleteRoute(Route route) {
        try {
            Cursor cursor = getWritableDatabase().rawQuery("delete from routes where agency=? and tag=?", new String[]{route.getAgency(), route.getRoute_short_name()});
            cursor.moveToNext();
            cursor.close();

            return true;
        } catch (Exception e) {
            AppLogger.logException("AppDB", e);
        }

        return false;
    }

    /**
     * moveToNext forces the delete to run, as with the other rawQuery writes.
     */
    @Override
    public boolean deleteRouteById(int id) {
        try {
            Cursor cursor = getWritableDatabase().rawQuery("delete from routes where id=" + id, null);
            cursor.moveToNext();
            cursor.close();

            return true;
        } catch (Exception e) {
            AppLogger.logException("AppDB", e);
        }

        return false;
    }

    /**
     * Deletes one scheduled_arrival row by id, the value readStop puts in Stop.getId.
     */
    @Override
    public boolean deleteScheduledArrivalById(int stopId) {
        try {
            Cursor cursor = getWritableDatabase().rawQuery("delete from scheduled_arrival where id=" + stopId, null);
            cursor.moveToNext();
            cursor.close();

            return true;
        } catch (Exception e) {
            AppLogger.logException("AppDB", e);
        }

        return false;
    }

    /**
     * A row is removed only if stopid, route, tag and agency all match.
     */
    @Override
    public boolean deleteScheduledArrival(Stop stop) {
        try {
            Cursor cursor = getWritableDatabase().rawQuery("delete from scheduled_arrival where stopid=? and route=? and tag=? and agency=?", new String[]{stop.getStop_code(), stop.getRoute(), stop.getStop_id(), stop.getAgency()});
            cursor.moveToNext();
            cursor.close();

            return true;
        } catch (Exception e) {
            AppLogger.logException("AppDB", e);
        }

        return false;
    }

    /**
     * Returns scheduled stops in sort_order with a last_seen header (type 4) in front, or an empty
     * list when none are saved. If the query fails, the table is created and null is returned.
     */
    public List getScheduledArrivals(Context context) {
        try {
            List allSchedules = new ArrayList();
            Cursor cursor = getReadableDatabase().rawQuery("select * from scheduled_arrival  order by sort_order", null);
            if (cursor.moveToFirst()) {
                do {
                    allSchedules.add(new CommonModel(readStop(cursor), 29));
                } while (cursor.moveToNext());
            }
            cursor.close();
            if (!allSchedules.isEmpty()) {
                allSchedules.add(0, new CommonModel(context.getString(R.string.last_seen), 4));
            }
            return allSchedules;
        } catch (Exception e) {
            AppLogger.logException("AppDB", e);
        }

        try {
            // This has no IF NOT EXISTS, so it succeeds only when the table is really missing;
            // otherwise the error is logged.
            getWritableDatabase().execSQL("CREATE TABLE scheduled_arrival (id INTEGER PRIMARY KEY, tag TEXT, title TEXT, lat TEXT, lon TEXT,stopid TEXT,towards TEXT, route TEXT, sort_order INTEGER, agency TEXT,mode INTEGER, source INTEGER, routeBranch TEXT, color TEXT, opposite_color TEXT)");

        } catch (Exception e) {
            AppLogger.logException("AppDB", e);
        }

        return null;
    }

    /**
     * Saves a route to routes, or to recent_routes when recent is true, unless a row with the same
     * agency and tag is already there. Returns true only when a row was inserted. The new row's
     * sort_order is one above that table's highest, which getRecentRoutes uses to keep the newest
     * rows.
     */
    @Override
    public boolean addRoute(Route route, boolean recent) {
        try {
            String tableName = "routes";
            if (recent) {
                tableName = "recent_routes";
                getWritableDatabase().execSQL("CREATE TABLE IF NOT EXISTS recent_routes (id INTEGER PRIMARY KEY, tag TEXT, title TEXT, color TEXT, opposite_color TEXT, agency TEXT,mode INTEGER, source INTEGER,sort_order INTEGER, routeBranch TEXT);");
            }
            Cursor cursor = getReadableDatabase().rawQuery("select count(*) from " + tableName + " where agency=? and tag=?", new String[]{route.getAgency(), route.getTag()});
            cursor.moveToNext();
            int count = cursor.getInt(0);
            cursor.close();

            if (count == 0) {
                if (recent) {
                    cursor = getReadableDatabase().rawQuery("select max(sort_order) from recent_routes", null);
                } else {
                    cursor = getReadableDatabase().rawQuery("select max(sort_order) from routes", null);
                }
                cursor.moveToNext();
                int sortOrder = cursor.getInt(0);
                cursor.close();

                // Only the two fixed table names chosen above can reach this concatenation.
                cursor = getWritableDatabase().rawQuery("insert into " + tableName + " (tag,title,color,opposite_color,agency,mode,source,sort_order,routeBranch) values (?,?,?,?,?,?,?,?,?)", new String[]{route.getTag(), route.getTitle(), route.getColor(), route.getTextColor(), route.getAgency(), String.valueOf(route.getRoute_type()), String.valueOf(route.getDatasource()), String.valueOf(sortOrder + 1), route.getRouteBranch()});
                cursor.moveToNext();
                cursor.close();

                return true;
            }
        } catch (Exception e) {
            AppLogger.logException("AppDB", e);
        }

        return false;
    }

    /**
     * Checks only the routes table, using the same key as deleteRoute.
     */
    @Override
    public boolean isRouteSaved(Route route) {
        try {
            Cursor cursor = getReadableDatabase().rawQuery("select id from routes where agency=? and tag=?", new String[]{route.getAgency(), route.getRoute_short_name()});
            if (cursor.getCount() > 0) {
                cursor.close();
                return true;
            }
            cursor.close();
        } catch (Exception e) {
            AppLogger.logException("AppDB", e);
        }

        return false;
    }

    /**
     * Matches on tag (stop_id) when stop_code is null, otherwise on stopid (stop_code); route and
     * agency must match as well. addScheduledArrival stores a null stop_code as an empty string.
     * Because of that, a Stop whose stop_code is empty takes the stopid branch and matches those
     * rows.
     */
    @Override
    public boolean isScheduledArrival(Stop stop) {
        try {
            Cursor cursor = null;
            if (stop.getStop_code() == null)
                cursor = getReadableDatabase().rawQuery("select id from scheduled_arrival where tag=? and route=? and agency=?", new String[]{stop.getStop_id(), stop.getRoute(), stop.getAgency()});
            else
                cursor = getReadableDatabase().rawQuery("select id from scheduled_arrival where stopid=? and route=? and agency=?", new String[]{stop.getStop_code(), stop.getRoute(), stop.getAgency()});

            if (cursor.getCount() > 0) {
                cursor.close();
                return true;
            }
            cursor.close();
        } catch (Exception e) {
            AppLogger.logException("AppDB", e);
        }

        return false;
    }

    /**
     * Returns all saved routes as type 3 items in sort_order. It returns an empty list for an
     * empty table and null on error.
     */
    public List getRoutes(String agency) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            List r = new ArrayList();
            String query = "select * from routes";
            Cursor cursor = db.rawQuery(query, null);
            // The column checks need a row, so an empty table skips both and an empty list is
            // returned.
            if (cursor.moveToFirst()) {
                // older tables have no sort_order column yet
                if (cursor.getColumnCount() == 8) {
                    db.execSQL("ALTER TABLE routes ADD COLUMN sort_order INTEGER");
                    db.execSQL("UPDATE routes set sort_order = 0");
                }

                // The open cursor was compiled before the ALTER, so it still has 8 columns and
                // this call reads rows in stored order. Later calls see the new column and take
                // the sorted path.
                if (cursor.getColumnCount() == 8) {
                    do {
                        Route route = readRoute(cursor);
                        r.add(new CommonModel(route, 3));
                    } while (cursor.moveToNext());
                } else {
                    cursor.close();
                    query = "select * from routes order by sort_order";
                    cursor = db.rawQuery(query, null);
                    cursor.moveToFirst();
                    do {
                        Route route = readRoute(cursor);
                        r.add(new CommonModel(route, 3));
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();

            return r;
        } catch (Exception e) {
            AppLogger.logException("AppDB", e);
        }

        return null;
    }

    /**
     * Trims recent_routes to the 4 rows with the highest sort_order, then returns them highest
     * first as type 3 items marked recent. For example, six rows with sort_order 1 to 6 lose 1 and
     * 2, and rows 6, 5, 4, 3 come back.
     */
    @Override
    public List getRecentRoutes(String agency) {
        try {
            getWritableDatabase().execSQL("CREATE TABLE IF NOT EXISTS recent_routes (id INTEGER PRIMARY KEY, tag TEXT, title TEXT, color TEXT, opposite_color TEXT, agency TEXT,mode INTEGER, source INTEGER,sort_order INTEGER, routeBranch TEXT);");
            List routes = new ArrayList();
            String query = "select * from recent_routes ORDER BY sort_order DESC";
            // This first cursor is used only for its row count.
            Cursor countCursor = getReadableDatabase().rawQuery(query, null);
            int count = countCursor.getCount();
            countCursor.close();
            if (count > 4) {
                getWritableDatabase().execSQL("DELETE FROM recent_routes WHERE id NOT IN ( SELECT id FROM recent_routes ORDER BY sort_order DESC LIMIT 4)");
            }
            Cursor cursor = getReadableDatabase().rawQuery(query, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    Route route = readRoute(cursor);
                    route.setIs_recent(true);
                    routes.add(new CommonModel(route, 3));
                } while (cursor.moveToNext());
            }
            cursor.close();

            return routes;
        } catch (Exception e) {
            AppLogger.logException("AppDB", e);
        }

        return null;
    }

    /**
     * Returns true unless an exception is thrown, even when no row matched.
     */
    @Override
    public boolean updateFavoriteTitle(Stop stop, String title) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            ContentValues values = new ContentValues();

            values.put("title", title);

            // Rows are matched by stop_id in the stopCode column plus agency, and every matching
            // row takes the given title.
            db.update("favorites", values, "stopCode=? AND agency = ?", new String[]{stop.getStop_id(), stop.getAgency()});

            return true;
        } catch (Exception e) {
            AppLogger.logException("AppDB", e);
        }

        return false;
    }
}
