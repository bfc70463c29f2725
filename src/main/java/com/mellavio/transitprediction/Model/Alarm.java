package com.mellavio.transitprediction.Model;

/**
 * An arrival alarm: the trip to watch, how many minutes before its arrival to ring, whether to
 * speak, and after how many minutes the watch ends.
 */
public class Alarm {
    private String trip_id;
    private int remindBefore;
    private boolean voice;
    private int serviceEndTime;

    public String getTrip_id() { return trip_id; }
    public int getRemindBefore() { return remindBefore; }
    public boolean isVoice() { return voice; }
    public int getServiceEndTime() { return serviceEndTime; }
}
