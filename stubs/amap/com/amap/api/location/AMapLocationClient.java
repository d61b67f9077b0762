// Stand-in for the AMap location library (not served): only the members this app calls; hands on to Android's LocationManager.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

/** Asks the device for one fresh GPS fix per {@link #startLocation()} and reports it when it comes. */
public class AMapLocationClient {

    static final int ERROR_NO_PERMISSION = 12;

    private final Context context;
    private AMapLocationListener listener;
    private AMapLocationClientOption option;
    private LocationListener request;

    public AMapLocationClient(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    /**
     * Always requests a single GPS fix and never reads the kept option, unlike AMap, which follows
     * the option's mode and once-only setting; a missing permission comes back as error 12, posted
     * to the main thread.
     */
    public void startLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            request = new LocationListener() {
                @Override
                public void onLocationChanged(Location fix) {
                    AMapLocation result = new AMapLocation(fix);
                    result.setErrorCode(0);
                    result.setErrorInfo("success");
                    report(result);
                }
            };
            manager.requestSingleUpdate(LocationManager.GPS_PROVIDER, request, Looper.getMainLooper());
        } catch (SecurityException e) {
            final AMapLocation result = new AMapLocation(LocationManager.GPS_PROVIDER);
            result.setErrorCode(ERROR_NO_PERMISSION);
            result.setErrorInfo("no location permission");
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    report(result);
                }
            });
        }
    }

    /** Drops the pending request and the listener. */
    public void onDestroy() {
        listener = null;
        if (request != null) {
            ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(request);
        }
    }

    private void report(AMapLocation result) {
        AMapLocationListener current = listener;
        if (current != null) {
            current.onLocationChanged(result);
        }
    }
}
