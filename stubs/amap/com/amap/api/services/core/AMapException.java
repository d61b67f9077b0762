// Stand-in for the AMap search library (not served): only the members this app calls.
package com.amap.api.services.core;

/** A failed search. */
public class AMapException extends Exception {

    public AMapException(String message) {
        super(message);
    }
}
