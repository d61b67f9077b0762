// Stand-in for the AMap search library (not served): only the members this app calls.
package com.amap.api.services.poisearch;

import com.amap.api.services.core.LatLonPoint;

/** One place found by a search. */
public class PoiItem {

    private final String title;
    private final LatLonPoint latLonPoint;

    public PoiItem(String title, LatLonPoint latLonPoint) {
        this.title = title;
        this.latLonPoint = latLonPoint;
    }

    public String getTitle() {
        return title;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }
}
