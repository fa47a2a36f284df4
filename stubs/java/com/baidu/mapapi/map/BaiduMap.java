// Stand-in for the outside map SDK; the real SDK cannot be had here.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The map of a {@link MapView}; it draws nothing and keeps what it is given. */
public class BaiduMap {
    public interface OnMyLocationClickListener {
        boolean onMyLocationClick();
    }

    private final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();
    private boolean myLocationEnabled;
    private MyLocationData locationData;
    private MapStatusUpdate lastMapStatusUpdate;
    private OnMyLocationClickListener onMyLocationClickListener;

    BaiduMap() {
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationData(MyLocationData data) {
        locationData = data;
    }

    public MyLocationData getLocationData() {
        return locationData;
    }

    public void addOverlay(OverlayOptions options) {
        if (options != null) {
            overlays.add(options);
        }
    }

    /** The overlays added so far, oldest first (a read-only view). */
    public List<OverlayOptions> getOverlays() {
        return Collections.unmodifiableList(overlays);
    }

    public void animateMapStatus(MapStatusUpdate update) {
        lastMapStatusUpdate = update;
    }

    public MapStatusUpdate getLastMapStatusUpdate() {
        return lastMapStatusUpdate;
    }

    public void setOnMyLocationClickListener(OnMyLocationClickListener listener) {
        onMyLocationClickListener = listener;
    }

    public OnMyLocationClickListener getOnMyLocationClickListener() {
        return onMyLocationClickListener;
    }
}
