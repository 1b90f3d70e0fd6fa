/*
 * Holds one point as two final doubles set in the constructor and returned unchanged; no range is
 * checked, so any double is accepted.
 */
package ru.evdedor.dating.cluster;

/**
 * Immutable latitude/longitude pair in degrees.
 */
public class GeoPoint {

    private final double mLat;
    private final double mLon;

    public GeoPoint(double lat, double lon) {
        this.mLat = lat;
        this.mLon = lon;
    }

    public double getLat() {
        return mLat;
    }

    public double getLon() {
        return mLon;
    }
}
