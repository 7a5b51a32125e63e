// Stand-in of the AMap location SDK's listener (com.amap.api.location.AMapLocationListener) for this project.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
    void onLocationChanged(AMapLocation location);
}
