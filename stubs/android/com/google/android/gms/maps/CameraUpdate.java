/*
 * Stand-in for the Google Maps CameraUpdate, which no registry serves: the camera position to move to.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    private final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }

    CameraPosition getCameraPosition() {
        return position;
    }
}
