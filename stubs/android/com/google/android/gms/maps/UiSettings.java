/*
 * Stand-in for the Google Maps UiSettings, which no registry serves. The placeholder map takes no
 * gestures, so the switches have nothing to change.
 */
package com.google.android.gms.maps;

public final class UiSettings {

    public void setZoomGesturesEnabled(boolean enabled) {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }
}
