// Stand-in for the outside map SDK; the real SDK cannot be had here.
package com.baidu.mapapi.map;

/** A map icon, here just the drawable resource it was made from. */
public class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
