/*
 * Stand-in for the Google Maps GoogleMap, which no registry serves. It keeps the markers, lines and
 * camera it is given, and logs each such call under the tag GoogleMap, so that a run can read what
 * the screen would show.
 */
package com.google.android.gms.maps;

import android.util.Log;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    private static final String TAG = "GoogleMap";

    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Polyline> polylines = new ArrayList<Polyline>();
    private final UiSettings uiSettings = new UiSettings();
    /** A new map shows the whole world, at zoom 2. */
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        Log.i(TAG, "addMarker " + options.getPosition() + " hue=" + options.getIcon()
                + " title=" + options.getTitle() + " visible=" + options.isVisible());
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline line = new Polyline(options);
        polylines.add(line);
        Log.i(TAG, "addPolyline points=" + options.getPoints().size() + " color=" + options.getColor()
                + " width=" + options.getWidth());
        return line;
    }

    public void clear() {
        markers.clear();
        polylines.clear();
        Log.i(TAG, "clear");
    }

    public void animateCamera(CameraUpdate update) {
        // The camera jumps at once and its zoom is not clamped, whereas the real map animates and
        // keeps zoom within its minimum and maximum.
        camera = update.getCameraPosition();
        Log.i(TAG, "animateCamera " + camera.target + " zoom=" + camera.zoom);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }
}
