/*
 * Drives the home screen under Robolectric: with 成都 chosen, its pull-to-refresh list shows
 * recommended houses, grows by a page on each pull up until a toast reports no more data, and
 * starts over on a pull down. It also checks that a city picked through SelectCityActivity's
 * result reloads the list.
 */
package com.evdarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import com.evdarex.ui.MainActivity;
import com.evdarex.ui.SelectCityActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppTest {

	@Test
	public void homeListsTheCitysRecommendedHousesPageByPage() throws Exception {
		chooseCity("1", "成都");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		PullToRefreshListView list = (PullToRefreshListView) main.findViewById(R.id.pull_refresh_list);
		// the button row, then 10 houses
		waitForRows(list.getRefreshableView(), 11);
		System.out.println(screen(main));
		assertTrue(screen(main).contains("条件找房"));
		assertTrue(screen(main).contains("春熙花园 1室1厅 48平 毛坯 3楼"));

		// A pull up asks for the next page; reaching 13 rows means the second page added only 3
		// houses to the first 10, so the next pull up finds nothing.
		pull(list, true);
		waitForRows(list.getRefreshableView(), 13);
		pull(list, true);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "没有更多数据！".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The empty page must leave the rows as they were.
		assertEquals(13, rows(list.getRefreshableView()));
		// A pull down starts over at the first page, which brings back the button row and 10
		// houses.
		pull(list, false);
		waitForRows(list.getRefreshableView(), 11);
	}

	@Test
	public void changingTheCityReloadsTheList() throws Exception {
		chooseCity("1", "成都");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		PullToRefreshListView list = (PullToRefreshListView) main.findViewById(R.id.pull_refresh_list);
		Button location = (Button) main.findViewById(R.id.btn_location);
		assertEquals("成都", location.getText().toString());
		location.performClick();
		// The location button starts SelectCityActivity for a result; its intent is reused below
		// both to build that screen and to hand the result back.
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals("housemain", intent.getStringExtra("flag"));
		SelectCityActivity select = Robolectric.buildActivity(SelectCityActivity.class, intent).setup().get();
		final ListView cities = (ListView) select.findViewById(R.id.listview);
		waitForRows(cities, 2);
		shadowOf(cities).performItemClick(1);
		assertTrue(select.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		// The result is delivered by hand with null data, so MainActivity must learn of 重庆 from
		// somewhere other than the result's extras.
		shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
		assertEquals("重庆", location.getText().toString());
		// 2 rows: the button row and one 重庆 house.
		waitForRows(list.getRefreshableView(), 2);
		assertTrue(screen(main).contains("解放碑大厦"));
	}
}
