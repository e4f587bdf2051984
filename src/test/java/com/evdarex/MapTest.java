/*
 * Drives HouseMapActivity's MapView with synthetic touches: tap sends a down and an up at one
 * point, and drag sends a down, a midway move and an up. The first test centres the map on 春熙花园
 * through UIData's coordinates, taps its marker, filters its houses by price and opens one, then
 * drags 玉林 to the centre and taps again. The second test opens the map from a community's detail
 * and expects a tap on its marker to open no list.
 */
package com.evdarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.baidu.mapapi.map.MapView;
import com.evdarex.ui.HouseDetailActivity;
import com.evdarex.ui.HouseMapActivity;
import com.evdarex.ui.MainActivity;
import com.evdarex.ui.PropertyDetailActivity;
import com.evdarex.util.UIData;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.concurrent.Callable;

import org.junit.Test;

/**
 * Houses on the map; the map is a stand-in, driven as a map would be: it lays out, moves, and its
 * markers are tapped.
 */
public class MapTest extends AppTest {

	static void tap(View view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Down and up share one point, so the finger never passes the touch slop and MapView
		// treats the gesture as a tap.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	static void drag(View view, float fromX, float fromY, float toX, float toY) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		// The halfway move carries the gesture past the touch slop before release, and the up then
		// applies the whole offset.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, toY, 0));
	}

	@Test
	public void communitiesInViewAreMarkedAndATapListsTheirHouses() throws Exception {
		// Set before home() is built, these give the map's starting centre, where 春熙花园's marker
		// stands.
		UIData.lat = 30.657;
		UIData.lng = 104.080; // 春熙花园
		MainActivity main = home();
		main.findViewById(R.id.btn_map).performClick();
		final HouseMapActivity map = next(main, HouseMapActivity.class);
		assertTrue(screen(map).contains("地图找房"));
		final View panel = map.findViewById(R.id.ll_list);
		final MapView mapView = (MapView) map.findViewById(R.id.bmapView);
		// the marker of 春熙花园 stands on the centre: tap just above it
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The tap is retried inside the wait until the marker answers; 5 pixels above
				// centre falls inside a marker, whose hit box extends upward from its point.
				tap(mapView, mapView.getWidth() / 2, mapView.getHeight() / 2 - 5);
				return panel.getVisibility() == View.VISIBLE;
			}
		});
		assertTrue(screen(map), screen(map).contains("春熙花园"));
		ListView houses = ((PullToRefreshListView) map.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		waitForRows(houses, 4);
		map.findViewById(R.id.tb_price).performClick();
		// Position 1 of lv_filter is 100万以下, which leaves 2 of the 4 rows.
		shadowOf((ListView) map.findViewById(R.id.lv_filter)).performItemClick(1); // 100万以下
		waitForRows(houses, 2);
		shadowOf(houses).performItemClick(1);
		assertEquals("1001", next(map, HouseDetailActivity.class).getIntent().getStringExtra("house_id"));

		// a tap on the empty map closes the panel; a finger drags 玉林 to the centre and it is marked
		tap(mapView, 10, 10);
		// A tap on no marker reaches the layers as a tap on the map, which hides the panel.
		assertEquals(View.GONE, panel.getVisibility());
		// Pixel position of 玉林 (104.055, 30.630): its micro-degree offset from the centre (−25000
		// in longitude) over the span gives a fraction of the width; y is flipped because latitude
		// grows upward.
		float x = mapView.getWidth() / 2 + (104055000 - 104080000f) / mapView.getLongitudeSpan() * mapView.getWidth();
		float y = mapView.getHeight() / 2 - (30630000 - 30657000f) / mapView.getLatitudeSpan() * mapView.getHeight();
		drag(mapView, x, y, mapView.getWidth() / 2, mapView.getHeight() / 2);
		// Dragging that point to the centre must bring the centre to 玉林's latitude, within 1000
		// micro-degrees to allow for pixel rounding.
		assertEquals(30630000, mapView.getMapCenter().getLatitudeE6(), 1000);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				tap(mapView, mapView.getWidth() / 2, mapView.getHeight() / 2 - 5);
				return panel.getVisibility() == View.VISIBLE;
			}
		});
		assertTrue(screen(map).contains("玉林小区"));
	}

	@Test
	public void aCommunitysPositionIsShownWithoutOtherCommunities() throws Exception {
		HouseDetailActivity detail = HouseDetailsTest.detail(home(), 0);
		detail.findViewById(R.id.btn_property_detail).performClick();
		PropertyDetailActivity community = next(detail, PropertyDetailActivity.class);
		HouseDetailsTest.waitForText(community, "二手房4套");
		community.findViewById(R.id.iv_map).performClick();
		HouseMapActivity map = next(community, HouseMapActivity.class);
		assertTrue(screen(map).contains("房源位置"));
		MapView mapView = (MapView) map.findViewById(R.id.bmapView);
		// Tolerance 1: the community map centres exactly on 春熙花园.
		assertEquals(30657000, mapView.getMapCenter().getLatitudeE6(), 1);
		assertEquals(104080000, mapView.getMapCenter().getLongitudeE6(), 1);
		// This is the same tap that opens the panel in the first test, but here ll_list must stay
		// GONE.
		tap(mapView, mapView.getWidth() / 2, mapView.getHeight() / 2 - 5);
		// Runs posted work first, so any change to the panel would already show.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(View.GONE, map.findViewById(R.id.ll_list).getVisibility());
	}
}
