package com.mellavio.transitprediction.Model;

/**
 * A stored or found address, or a fixed suggestion row (a title with its icon). The address is
 * its title.
 */
public class SavedAddress {
    private int id;
    private int type;
    private String address;
    private double lat;
    private double lon;
    private int iconRes;

    public SavedAddress(int id, int type, String address, double lat, double lon) {
        this.id = id;
        this.type = type;
        this.address = address;
        this.lat = lat;
        this.lon = lon;
    }

    public SavedAddress(String title, int iconRes) {
        this.address = title;
        this.iconRes = iconRes;
    }

    public String getTitle() { return address; }
    public double getLat() { return lat; }
    public double getLon() { return lon; }
    public int getIconRes() { return iconRes; }
}
