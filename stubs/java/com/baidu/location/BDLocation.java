// Stand-in for the outside location SDK's fix; the real SDK cannot be had here.
package com.baidu.location;

public class BDLocation {
    /** A satellite fix. */
    public static final int TypeGpsLocation = 61;
    /** No fix could be made (here: the location settings are not set). */
    public static final int TypeCriteriaException = 62;
    /** A network fix. */
    public static final int TypeNetWorkLocation = 161;

    private final double latitude;
    private final double longitude;
    private final float radius;
    private final String addrStr;
    private final int locType;

    BDLocation(double latitude, double longitude, float radius, String addrStr, int locType) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.addrStr = addrStr;
        this.locType = locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Accuracy in metres. */
    public float getRadius() {
        return radius;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public int getLocType() {
        return locType;
    }
}
