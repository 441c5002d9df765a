/*
 * Stand-in for the Google Maps Marker, which no registry serves: a marker placed on the map.
 */
package com.google.android.gms.maps.model;

public final class Marker {

    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }
}
