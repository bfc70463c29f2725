package com.mellavio.transitprediction.TripPlanner.Model;

import java.util.List;

/**
 * One part of an itinerary: a walk or a ride from one place to another, with its geometry as an
 * encoded polyline. The "OVERVIEW" leg made for the trip details carries the totals and the
 * transit legs.
 */
public class Leg {
    private String mode;
    private boolean transitLeg;
    private String route;
    private String routeColor;
    private String headsign;
    private TripPlace from;
    private TripPlace to;
    private LegGeometry legGeometry;
    private long startTime;
    private long duration;
    private long walkTime;
    private List<Leg> legs;

    public static class LegGeometry {
        private String points;

        public String getPoints() { return points; }
    }

    public String getMode() { return mode; }
    public void setMode(String mode) { this.mode = mode; }
    public boolean isTransitLeg() { return transitLeg; }
    public String getRoute() { return route; }
    public String getRouteColor() { return routeColor; }
    public String getHeadsign() { return headsign; }
    public TripPlace getFrom() { return from; }
    public TripPlace getTo() { return to; }
    public LegGeometry getLegGeometry() { return legGeometry; }
    public long getStartTime() { return startTime; }
    public long getDuration() { return duration; }
    public void setDuration(long duration) { this.duration = duration; }
    public long getWalkTime() { return walkTime; }
    public void setWalkTime(long walkTime) { this.walkTime = walkTime; }
    public List<Leg> getLegs() { return legs; }
    public void setLegs(List<Leg> legs) { this.legs = legs; }
}
