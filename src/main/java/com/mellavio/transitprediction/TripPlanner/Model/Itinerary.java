package com.mellavio.transitprediction.TripPlanner.Model;

import java.util.List;

/**
 * One way to make the trip. Times are epoch milliseconds, durations seconds.
 */
public class Itinerary {
    private List<Leg> legs;
    private long startTime;
    private long endTime;
    private long duration;
    private long walkTime;

    public List<Leg> getLegs() { return legs; }
    public long getStartTime() { return startTime; }
    public long getEndTime() { return endTime; }
    public long getDuration() { return duration; }
    public long getWalkTime() { return walkTime; }
}
