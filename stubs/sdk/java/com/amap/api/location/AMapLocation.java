// Stand-in of the AMap location SDK's fix (com.amap.api.location.AMapLocation) for this project:
// a copy of a fix from Android's own LocationManager.
package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapLocException;

public class AMapLocation extends Location {
    private final AMapLocException exception;

    public AMapLocation(Location location) {
        super(location);
        // Only real platform fixes are wrapped, so every one is a good fix.
        exception = new AMapLocException(0);
    }

    public AMapLocException getAMapException() {
        return exception;
    }
}
