/*
 * Holds one trip end's name, stop code and coordinates; getName and getAddress read the same
 * field. The copy constructor copies all four, and the fields are strings and primitives, so
 * setters on the copy leave the source unchanged.
 */
package com.mellavio.transitprediction.TripPlanner.Model;

/**
 * One end of a trip, or a leg's stop or place. Its name is its address.
 */
public class TripPlace {
    private String name;
    private String stopCode;
    private double lat;
    private double lon;

    public TripPlace() {
    }

    public TripPlace(String address, double lat, double lon) {
        this.name = address;
        this.lat = lat;
        this.lon = lon;
    }

    public TripPlace(TripPlace other) {
        this(other.name, other.lat, other.lon);
        this.stopCode = other.stopCode;
    }

    public String getName() { return name; }
    public String getAddress() { return name; }
    public void setAddress(String address) { this.name = address; }
    public String getStopCode() { return stopCode; }
    public double getLat() { return lat; }
    public void setLat(double lat) { this.lat = lat; }
    public double getLon() { return lon; }
    public void setLon(double lon) { this.lon = lon; }
}
