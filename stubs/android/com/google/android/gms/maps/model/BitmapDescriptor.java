/*
 * Stand-in for the Google Maps BitmapDescriptor, which no registry serves: a marker's colour as a hue.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }

    @Override
    public String toString() {
        return String.valueOf(hue);
    }
}
