// Stand-in for the AMap location library (not served): only the members this app calls; hands on to Android's LocationManager.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

/** Reports the device's last known location once per {@link #startLocation()}. */
public class AMapLocationClient {

    static final int ERROR_NO_FIX = 4;
    static final int ERROR_NO_PERMISSION = 12;

    private final Context context;
    private AMapLocationListener listener;
    private AMapLocationClientOption option;
    private boolean permissionDenied;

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

    public void startLocation() {
        permissionDenied = false;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location fix = null;
        if (manager != null) {
            fix = lastKnown(manager, LocationManager.GPS_PROVIDER);
            if (fix == null) {
                fix = lastKnown(manager, LocationManager.NETWORK_PROVIDER);
            }
        }
        final AMapLocation result;
        if (fix != null) {
            result = new AMapLocation(fix);
            result.setErrorCode(0);
            result.setErrorInfo("success");
        } else if (permissionDenied) {
            result = new AMapLocation(LocationManager.GPS_PROVIDER);
            result.setErrorCode(ERROR_NO_PERMISSION);
            result.setErrorInfo("no location permission");
        } else {
            result = new AMapLocation(LocationManager.GPS_PROVIDER);
            result.setErrorCode(ERROR_NO_FIX);
            result.setErrorInfo("no location fix available");
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AMapLocationListener current = listener;
                if (current != null) {
                    current.onLocationChanged(result);
                }
            }
        });
    }

    private Location lastKnown(LocationManager manager, String provider) {
        try {
            return manager.getLastKnownLocation(provider);
        } catch (SecurityException e) {
            permissionDenied = true;
            return null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
