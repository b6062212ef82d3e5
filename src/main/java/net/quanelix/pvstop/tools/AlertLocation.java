/*
 * Carries one alert's raise time, position and road as plain mutable fields. Each setter stores
 * its argument as given, with no checks. getDate hands back the same Date object, so changing that
 * object later changes this alert too.
 */
package net.quanelix.pvstop.tools;

import java.util.Date;

/**
 * One alert shown on the map: where and when it was raised, and its road.
 */
public class AlertLocation {
    private Date date;
    private double latitude;
    private double longitude;
    private String road;

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getRoad() {
        return road;
    }

    public void setRoad(String road) {
        this.road = road;
    }
}
