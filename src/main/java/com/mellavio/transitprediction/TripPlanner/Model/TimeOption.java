package com.mellavio.transitprediction.TripPlanner.Model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * When a trip is planned: a date and a time of day (now when not set), departing at it or
 * arriving by it.
 */
public class TimeOption {
    private Date date;
    private Date time;
    private boolean departureTime = true;

    public void setDate(Date date) { this.date = date; }
    public void setTime(Date time) { this.time = time; }
    public void setDepartureTime(boolean departureTime) { this.departureTime = departureTime; }
    public boolean isDepartureTime() { return departureTime; }

    public String getDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date != null ? date : new Date());
    }

    public String getTime() {
        return new SimpleDateFormat("HH:mm", Locale.US).format(time != null ? time : new Date());
    }
}
