/*
 * Stand-in for the Google Maps MapFragment, which no registry serves. It shows a plain placeholder
 * where the map would be, and getMap() hands out one GoogleMap stand-in that keeps what it is given.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class MapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView placeholder = new TextView(inflater.getContext());
        placeholder.setText("Map");
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setBackgroundColor(Color.rgb(0xC8, 0xE6, 0xC9));
        placeholder.setTextColor(Color.rgb(0x1B, 0x5E, 0x20));
        return placeholder;
    }

    /**
     * Never null here, even before onCreateView; the real getMap() gives null until its map view
     * exists.
     */
    public GoogleMap getMap() {
        return map;
    }
}
