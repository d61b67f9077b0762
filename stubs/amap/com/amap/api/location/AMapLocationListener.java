// Stand-in for the AMap location library (not served): only the members this app calls.
package com.amap.api.location;

/** Receives a location result. */
public interface AMapLocationListener {

    void onLocationChanged(AMapLocation location);
}
