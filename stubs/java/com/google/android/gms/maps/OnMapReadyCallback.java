/*
 * Stand-in for Google Maps, a renderer that is not served: only the members the app calls. It
 * draws nothing; it keeps the markers and the camera that it is given.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
