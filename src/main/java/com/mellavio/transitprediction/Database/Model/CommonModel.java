package com.mellavio.transitprediction.Database.Model;

import com.mellavio.transitprediction.Model.SavedAddress;

/**
 * One row of a list: a stop, a route, an address, or a header or footer title. The type tells
 * the row kind (4 is a header, 20 to 26 are addresses).
 */
public class CommonModel {
    private final int type;
    private Stop stop;
    private Route route;
    private SavedAddress address;
    private String title;

    public CommonModel(Stop stop, int type) {
        this.stop = stop;
        this.type = type;
    }

    public CommonModel(Route route, int type) {
        this.route = route;
        this.type = type;
    }

    public CommonModel(SavedAddress address, int type) {
        this.address = address;
        this.type = type;
    }

    public CommonModel(String title, int type) {
        this.title = title;
        this.type = type;
    }

    public int getType() { return type; }
    public Stop getStop() { return stop; }
    public Route getRoute() { return route; }
    public SavedAddress getAddress() { return address; }
    public String getTitle() { return title; }
}
