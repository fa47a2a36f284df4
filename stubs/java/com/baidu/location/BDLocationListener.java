// Stand-in for the outside location SDK's listener; the real SDK cannot be had here.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
