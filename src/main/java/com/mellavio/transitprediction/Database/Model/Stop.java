/*
 * Holds one stop, with the route and direction it is served on, as plain fields with getters and
 * setters and no checks. Gson writes and reads a Stop by field name when it travels in an intent
 * extra, so each field's name is also its JSON key.
 */
package com.mellavio.transitprediction.Database.Model;

/**
 * A stop as saved in favorites, recent stops and scheduled arrivals. The title is the stop name.
 */
public class Stop {
    private int id;
    /**
     * stop_id and stop_code are separate fields; a stop built from a trip leg gets only the code.
     */
    private String stop_id;
    private String stop_code;
    private String stop_name;
    /**
     * The coordinates are primitives, so unset ones read 0.0.
     */
    private double stop_lat;
    private double stop_lon;
    /**
     * The stop screen's subtitle is route, a space and towards: route "95" and towards "Downtown"
     * give "95 Downtown".
     */
    private String route;
    private String routeBranch;
    /**
     * towards and fancyTowards are kept apart; setting one leaves the other unchanged.
     */
    private String towards;
    private String fancyTowards;
    private String agency;
    private int sort_order;
    private int dataSource;
    private int routeType;
    private String route_color;
    private String route_text_color;
    private String agency_color;
    private String agency_text_color;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getStop_id() { return stop_id; }
    public void setStop_id(String stop_id) { this.stop_id = stop_id; }
    public String getStop_code() { return stop_code; }
    public void setStop_code(String stop_code) { this.stop_code = stop_code; }
    public String getStop_name() { return stop_name; }
    public void setStop_name(String stop_name) { this.stop_name = stop_name; }
    /**
     * getTitle reads stop_name, so it changes with setStop_name.
     */
    public String getTitle() { return stop_name; }
    public double getStop_lat() { return stop_lat; }
    public void setStop_lat(double stop_lat) { this.stop_lat = stop_lat; }
    public double getStop_lon() { return stop_lon; }
    public void setStop_lon(double stop_lon) { this.stop_lon = stop_lon; }
    public String getRoute() { return route; }
    public void setRoute(String route) { this.route = route; }
    public String getRouteBranch() { return routeBranch; }
    public void setRouteBranch(String routeBranch) { this.routeBranch = routeBranch; }
    public String getTowards() { return towards; }
    public void setTowards(String towards) { this.towards = towards; }
    public String getFancyTowards() { return fancyTowards; }
    public void setFancyTowards(String fancyTowards) { this.fancyTowards = fancyTowards; }
    public String getAgency() { return agency; }
    public void setAgency(String agency) { this.agency = agency; }
    public int getSort_order() { return sort_order; }
    public void setSort_order(int sort_order) { this.sort_order = sort_order; }
    public int getDataSource() { return dataSource; }
    public void setDataSource(int dataSource) { this.dataSource = dataSource; }
    public int getRouteType() { return routeType; }
    public void setRouteType(int routeType) { this.routeType = routeType; }
    /**
     * Colors are the strings as stored; nothing here parses them.
     */
    public String getRoute_color() { return route_color; }
    public void setRoute_color(String route_color) { this.route_color = route_color; }
    public String getRoute_text_color() { return route_text_color; }
    public void setRoute_text_color(String route_text_color) { this.route_text_color = route_text_color; }
    public void setAgency_color(String agency_color) { this.agency_color = agency_color; }
    public void setAgency_text_color(String agency_text_color) { this.agency_text_color = agency_text_color; }
}
