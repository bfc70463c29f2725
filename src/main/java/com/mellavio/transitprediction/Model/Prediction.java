package com.mellavio.transitprediction.Model;

import java.util.List;

/**
 * The next departures of one route and direction at a stop: minutes from now and the trip ids,
 * in parallel lists.
 */
public class Prediction {
    private String route;
    private String branch;
    private String towards;
    private String fancyTowards;
    private List<Integer> minutes;
    private List<String> trips;

    public String getRoute() { return route; }
    public String getBranch() { return branch; }
    public String getTowards() { return towards; }
    public String getFancyTowards() { return fancyTowards; }
    public List<Integer> getMinutes() { return minutes; }
    public List<String> getTrips() { return trips; }
}
