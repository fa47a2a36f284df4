/*
 * Tests the hub screen of the sign feature. After a location fix, its map must show a marker with
 * the `my_position` icon at the device's position, with the camera moved there. Seven links must
 * each start their screen, and map management must show a titled map that its back button closes.
 * `setUp` idles the main looper so the work posted while the screen is built has run before any
 * check.
 */
package com.dravetec.ydbg.activity.qiandao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.dravetec.ydbg.activity.PathPlanningActivity;
import com.dravetec.ydbg.activity.TimeSetActivity;
import com.zalrador.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignMainActivityTest {
	private SignMainActivity hub;

	@Before
	public void setUp() {
		SignSession.locate();
		hub = Robolectric.buildActivity(SignMainActivity.class, new Intent()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theHubShowsTheOwnPositionAndOpensEachPart() {
		BaiduMap map = ((MapView) hub.findViewById(R.id.mapView_sign)).getMap();
		// Built from the same latitude and longitude strings `locate` reports.
		LatLng here = new LatLng(Double.parseDouble(SignSession.LAT), Double.parseDouble(SignSession.LNG));
		MarkerOptions marker = (MarkerOptions) map.getOverlays().get(0);
		assertEquals(here, marker.getPosition());
		assertEquals(R.drawable.my_position, marker.getIcon().getResourceId());
		assertEquals(here, map.getLastMapStatusUpdate().getTarget());
		assertTrue(map.isMyLocationEnabled()); // the position layer (and its click listener) stays on

		// `links` and `opens` run in parallel: the link at index i must start the class at index
		// i. Both sign rows open the new-sign form, and both point rows open the sign list.
		int[] links = { R.id.ll_sign, R.id.ll_body_sign, R.id.ll_signpoi, R.id.ll_body_signpoi,
				R.id.ll_timeset, R.id.ll_mapmanage, R.id.imgbtn_sign_add };
		Class<?>[] opens = { NewSignActivity.class, NewSignActivity.class, SignListActivity.class,
				SignListActivity.class, TimeSetActivity.class, PathPlanningActivity.class, SignPoiListActivity.class };
		for (int i = 0; i < links.length; i++) {
			hub.findViewById(links[i]).performClick();
			// `getNextStartedActivity` removes the intent it returns, so each pass sees only the
			// intent its own click started.
			assertEquals(opens[i].getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void mapManagementIsATitledMapWithABackButton() {
		hub.findViewById(R.id.ll_mapmanage).performClick();
		PathPlanningActivity screen = Robolectric.buildActivity(PathPlanningActivity.class,
				shadowOf(hub).getNextStartedActivity()).setup().get();
		// Throws an assertion error unless a shown view has exactly this title.
		SignSession.withText(screen, "地图管理");
		assertTrue(screen.findViewById(R.id.mapView_path) instanceof MapView);
		SignSession.withText(screen, "返回").performClick();
		assertTrue(screen.isFinishing());
	}
}
