/*
 * Callback that receives the single Location chosen by DssLocationHelper.
 */
package com.renvoto.gps;

import android.location.Location;

public interface DssLocationListener {
    void onLocationRetrieved(Location location);
}
