/*
 * Stand-in for the Google Maps BitmapDescriptorFactory, which no registry serves.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    /** hue in degrees: 0 is red, 120 green. */
    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(hue);
    }
}
