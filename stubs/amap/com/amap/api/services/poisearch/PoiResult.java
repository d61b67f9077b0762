// Stand-in for the AMap search library (not served): only the members this app calls.
package com.amap.api.services.poisearch;

import java.util.ArrayList;

/** One page of places found by a search. */
public class PoiResult {

    private final ArrayList<PoiItem> pois;

    PoiResult(ArrayList<PoiItem> pois) {
        this.pois = pois;
    }

    public ArrayList<PoiItem> getPois() {
        return pois;
    }
}
