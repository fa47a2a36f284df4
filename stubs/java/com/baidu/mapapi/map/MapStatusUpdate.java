// Stand-in for the outside map SDK; the real SDK cannot be had here.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** A change of the map's view, here just the point to center on. */
public class MapStatusUpdate {
    private final LatLng target;

    MapStatusUpdate(LatLng target) {
        this.target = target;
    }

    public LatLng getTarget() {
        return target;
    }
}
