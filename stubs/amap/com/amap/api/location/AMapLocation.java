// Stand-in for the AMap location library (not served): only the members this app calls; an Android Location with an error code.
package com.amap.api.location;

import android.location.Location;

/** A location fix, or an error code (0 means success) with its text. */
public class AMapLocation extends Location {

    private int errorCode;
    private String errorInfo;

    public AMapLocation(String provider) {
        super(provider);
    }

    public AMapLocation(Location location) {
        super(location);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }
}
