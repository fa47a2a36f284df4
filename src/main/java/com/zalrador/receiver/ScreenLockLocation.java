/*
 * Acts as a single shared Baidu location listener: initLocationListener builds and configures one
 * LocationClient on first use and starts it, and later calls only ask for a fresh fix. Each usable
 * fix is stored in this object and copied into MyApplication's m_latitude, m_longitude and
 * m_address, so both hold the same last position. Until the first fix the getters give 0, 0 and
 * "".
 */
package com.zalrador.receiver;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.zalrador.MyApplication;

/** Keeps the last location fix, also in MyApplication's m_latitude, m_longitude and m_address. */
public class ScreenLockLocation implements BDLocationListener {
	private static ScreenLockLocation instance;
	private LocationClient client;
	private double lat;
	private double lng;
	private String address = "";

	public static synchronized ScreenLockLocation getInstance() {
		if (instance == null) {
			instance = new ScreenLockLocation();
		}
		return instance;
	}

	/** Starts locating, or asks for a new fix when it runs already. */
	public void initLocationListener() {
		if (client == null) {
			client = new LocationClient(MyApplication.getInstance());
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);
			option.setCoorType("bd09ll");
			option.setIsNeedAddress(true);
			client.setLocOption(option);
			client.registerLocationListener(this);
		}
		if (client.isStarted()) {
			client.requestLocation();
		} else {
			client.start();
		}
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// Only GPS and network fixes are kept; null or any other result type leaves the previous
		// position untouched, since && binds tighter than ||.
		if (location == null || location.getLocType() != BDLocation.TypeGpsLocation
				&& location.getLocType() != BDLocation.TypeNetWorkLocation) {
			return;
		}
		lat = location.getLatitude();
		lng = location.getLongitude();
		address = location.getAddrStr();
		MyApplication app = MyApplication.getInstance();
		app.m_latitude = lat;
		app.m_longitude = lng;
		app.m_address = address;
	}

	public String getAddress() {
		return address;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}
}
