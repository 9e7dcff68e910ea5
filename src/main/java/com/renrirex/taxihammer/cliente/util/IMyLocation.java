/*
 * Callback that hands an obtained device location to its listener.
 */
package com.renrirex.taxihammer.cliente.util;

import android.location.Location;

public interface IMyLocation {
    void onGetLocation(Location L);
}
