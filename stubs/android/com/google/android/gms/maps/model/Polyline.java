/*
 * Stand-in for the Google Maps Polyline, which no registry serves: a line drawn on the map.
 */
package com.google.android.gms.maps.model;

public final class Polyline {

    private final PolylineOptions options;

    public Polyline(PolylineOptions options) {
        this.options = options;
    }
}
