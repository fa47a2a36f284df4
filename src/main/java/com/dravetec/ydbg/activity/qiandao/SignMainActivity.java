/*
 * Shows a map centred on the user's current location, plus a menu whose entries open the sign-in,
 * sign list, time setting, path planning and sign-point screens. onCreate creates the location
 * client first; intiMapView then registers the listener, asks for GPS, bd09ll coordinates and
 * addresses, and starts the client. Every fix updates the map's own-location layer, stores the
 * latest coordinates and address in fields, and adds a marker; only the first fix moves the
 * camera. onStop and onDestroy stop the client, and onDestroy nulls the map view so the listener
 * ignores fixes that arrive later.
 */
package com.dravetec.ydbg.activity.qiandao;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.zalrador.R;
import com.zalrador.base.BaseActivity;
import com.dravetec.ydbg.activity.PathPlanningActivity;
import com.dravetec.ydbg.activity.TimeSetActivity;

import org.pack.utils.ToastUtil;

public class SignMainActivity extends BaseActivity implements View.OnClickListener {
	String TAG = "SignMainActivity";
	// 定位相关
	private LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	private LinearLayout ll_sign, ll_timeset, ll_signpoi, ll_body_sign,
			ll_body_signpoi, ll_mapmanage;
	private Button ivbtn_add;
	private MapView mMapView = null;
	BaiduMap mBaiduMap;
	/**
	 * Cleared after the first fix, so later fixes do not pull the map back while the user pans it.
	 */
	boolean isFirstLoc = true;// 是否首次定位
	private String loc;
	private double lat;
	private double lon;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must exist before intiMapView, which registers the listener on it and starts it.
		mLocClient = new LocationClient(getApplicationContext());
		setContentView(R.layout.activity_signmain);
		intiMapView();
		initView();
	}

	private void initView() {
		ll_sign = (LinearLayout) findViewById(R.id.ll_sign);
		ll_timeset = (LinearLayout) findViewById(R.id.ll_timeset);
		ll_signpoi = (LinearLayout) findViewById(R.id.ll_signpoi);
		ll_body_sign = (LinearLayout) findViewById(R.id.ll_body_sign);
		ll_body_signpoi = (LinearLayout) findViewById(R.id.ll_body_signpoi);
		ll_mapmanage = (LinearLayout) findViewById(R.id.ll_mapmanage);
		ivbtn_add = (Button) findViewById(R.id.imgbtn_sign_add);
		ll_sign.setOnClickListener(this);
		ll_timeset.setOnClickListener(this);
		ll_signpoi.setOnClickListener(this);
		ll_mapmanage.setOnClickListener(this);
		ivbtn_add.setOnClickListener(this);
		ll_body_sign.setOnClickListener(this);
		ll_body_signpoi.setOnClickListener(this);
	}

	private void intiMapView() {
		mMapView = (MapView) findViewById(R.id.mapView_sign);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMyLocationEnabled(true);
		// 定位初始化
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(500);
		// Needed for getAddrStr to return an address; that address feeds loc and the toast shown
		// on tapping the location dot.
		option.setIsNeedAddress(true);
		mLocClient.setLocOption(option);
		mLocClient.start();
		mBaiduMap.setOnMyLocationClickListener(listener);

	}

	/**
	 * 地图自身的点击事件监听
	 */
	BaiduMap.OnMyLocationClickListener listener = new BaiduMap.OnMyLocationClickListener() {
		@Override
		public boolean onMyLocationClick() {
			ToastUtil.showMessage(getApplicationContext(), "您当前的位置是："
					+ loc.toString());
			// Returning true marks the tap as handled.
			return true;
		}
	};

	/**
	 * Adds a new marker with the position icon at the given point on each call; loc is not used.
	 */
	public void addpoi(double lat, double lon, String loc) {

		LatLng point = new LatLng(lat, lon);
		// 构建Marker图标
		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.my_position);
		// 构建MarkerOption，用于在地图上添加Marker
		OverlayOptions option = new MarkerOptions().position(point).icon(
				bitmap);
		// 在地图上添加Marker，并显示
		mBaiduMap.addOverlay(option);
	}

	// 定位监听
	public class MyLocationListenner implements BDLocationListener {
		/**
		 * Feeds the fix's accuracy radius and coordinates into the map's own-location layer, with
		 * the direction fixed at 100.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius()).direction(100)
					.latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();

			mBaiduMap.setMyLocationData(locData);
			mBaiduMap.setMyLocationEnabled(true);
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
			}
			// Only GPS and network fixes replace the address; other fix types keep the previous
			// one.
			if (location.getLocType() == BDLocation.TypeGpsLocation) {
				loc = location.getAddrStr();
			} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
				loc = location.getAddrStr();
			}
			lat = location.getLatitude();
			lon = location.getLongitude();
			addpoi(lat, lon, loc);

		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	@Override
	public void onPause() {
		// The MapView must receive the activity's pause, resume and destroy calls to manage its
		// rendering.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// 退出时销毁定位
		mLocClient.stop();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		// Nulling the view makes onReceiveLocation return early for fixes delivered after
		// destruction.
		mMapView = null;
		super.onDestroy();
	}

	@Override
	public void onResume() {
		mMapView.onResume();
		super.onResume();
	}
	
	@Override
	public void onStop() {
		// Location updates stop whenever the activity is no longer visible.
		mLocClient.stop();
		super.onStop();
	}

	public void back(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// Each menu row and its matching body area open the same screen; a click on any other view
		// does nothing.
		if (v == ll_sign || v == ll_body_sign) {
			intent.setClass(context, NewSignActivity.class);
			startActivity(intent);
		} else if (v == ll_signpoi || v == ll_body_signpoi) {
			intent.setClass(context, SignListActivity.class);
			startActivity(intent);
		} else if (v == ll_timeset) {
			intent.setClass(context, TimeSetActivity.class);
			startActivity(intent);
		} else if (v == ll_mapmanage) {
			intent.setClass(context, PathPlanningActivity.class);
			startActivity(intent);
		} else if (v == ivbtn_add) {
			intent.setClass(context, SignPoiListActivity.class);
			startActivity(intent);
		}
	}

}
