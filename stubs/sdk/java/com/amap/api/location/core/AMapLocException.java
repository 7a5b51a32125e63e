// Stand-in of the AMap location SDK's error holder (com.amap.api.location.core.AMapLocException)
// for this project: the app reads only getErrorCode(), 0 meaning a good fix.
package com.amap.api.location.core;

public class AMapLocException extends Exception {
    private final int errorCode;

    public AMapLocException(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
