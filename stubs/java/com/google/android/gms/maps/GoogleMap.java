/*
 * Stand-in for Google Maps, a renderer that is not served: only the members the app calls. It
 * draws nothing; it keeps the markers and the camera that it is given.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    /** The markers on the map, oldest first. */
    public final List<Marker> markers = new ArrayList<>();
    /** The last camera move. */
    public CameraUpdate camera;

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public void clear() {
        markers.clear();
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
    }
}
