package com.mellavio.myttc.old;

import android.app.Application;

import app.db.AppDatabase;

import com.mellavio.ottawatransit.R;

public class App extends Application {
    public static final String DATABASE_NAME = "transit.db";
    // Base address of the transit web services, from the trip_planner_api setting.
    public static String tripPlannerApi;

    @Override
    public void onCreate() {
        super.onCreate();
        tripPlannerApi = getString(R.string.trip_planner_api);
        // The database has no onCreate tables: they are made here, at every start.
        AppDatabase.getInstance(this, DATABASE_NAME).createTables();
    }
}
