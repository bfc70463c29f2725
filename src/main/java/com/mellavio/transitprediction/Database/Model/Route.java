/*
 * Holds one route's columns as plain fields with getters and setters and no checks; unset numbers
 * read 0, unset text null and the flag false.
 */
package com.mellavio.transitprediction.Database.Model;

/**
 * A saved or recent route. The tag is the short name and the title the long name.
 */
public class Route {
    private int id;
    private String route_short_name;
    private String route_long_name;
    private String routeBranch;
    private String route_color;
    private String route_text_color;
    private String agency;
    private int route_type;
    private int sort_order;
    private int datasource;
    private boolean is_recent;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getRoute_short_name() { return route_short_name; }
    public void setRoute_short_name(String route_short_name) { this.route_short_name = route_short_name; }
    /**
     * getTag and getTitle read the short and long name fields, so setRoute_short_name and
     * setRoute_long_name change what they return.
     */
    public String getTag() { return route_short_name; }
    public String getTitle() { return route_long_name; }
    public void setRoute_long_name(String route_long_name) { this.route_long_name = route_long_name; }
    public String getRouteBranch() { return routeBranch; }
    public void setRouteBranch(String routeBranch) { this.routeBranch = routeBranch; }
    /**
     * Colors come back as the strings stored; nothing here parses or checks them.
     */
    public String getColor() { return route_color; }
    public void setRoute_color(String route_color) { this.route_color = route_color; }
    public String getTextColor() { return route_text_color; }
    public void setRoute_text_color(String route_text_color) { this.route_text_color = route_text_color; }
    public String getAgency() { return agency; }
    public void setAgency(String agency) { this.agency = agency; }
    /**
     * route_type is stored as given; no set of values is checked.
     */
    public int getRoute_type() { return route_type; }
    public void setRoute_type(int route_type) { this.route_type = route_type; }
    public void setSort_order(int sort_order) { this.sort_order = sort_order; }
    public int getDatasource() { return datasource; }
    public void setDatasource(int datasource) { this.datasource = datasource; }
    public void setIs_recent(boolean is_recent) { this.is_recent = is_recent; }
}
