// Stand-in for the outside location SDK's client; the real SDK cannot be had here. Fixes come from
// the system properties location.lat, location.lng and location.address.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * start() and each requestLocation() while started post one fix to the main looper; every
 * registered listener receives it unless the client was stopped before it ran. The fix is read
 * from the system properties when it is delivered: location.lat and location.lng (numbers),
 * location.address (text, "" when unset). Without a usable lat/lng the fix has latitude and
 * longitude 0.0 and type {@link BDLocation#TypeCriteriaException}; otherwise its type is
 * {@link BDLocation#TypeGpsLocation} when the options open GPS, else
 * {@link BDLocation#TypeNetWorkLocation}.
 */
public class LocationClient {
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private volatile boolean started;

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public synchronized void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void start() {
        started = true;
        postFix();
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    /** Posts one more fix; does nothing when the client is not started. */
    public void requestLocation() {
        if (started) {
            postFix();
        }
    }

    private void postFix() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                BDLocation fix = currentFix();
                List<BDLocationListener> copy;
                synchronized (LocationClient.this) {
                    copy = new ArrayList<BDLocationListener>(listeners);
                }
                for (BDLocationListener l : copy) {
                    l.onReceiveLocation(fix);
                }
            }
        });
    }

    private BDLocation currentFix() {
        Double lat = number(System.getProperty("location.lat"));
        Double lng = number(System.getProperty("location.lng"));
        String address = System.getProperty("location.address", "");
        if (lat == null || lng == null) {
            return new BDLocation(0.0, 0.0, 0f, address, BDLocation.TypeCriteriaException);
        }
        int type = option.openGps ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        return new BDLocation(lat, lng, 30f, address, type);
    }

    private static Double number(String text) {
        if (text == null || text.trim().length() == 0) {
            return null;
        }
        try {
            return Double.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
