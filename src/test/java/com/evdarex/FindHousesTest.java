/*
 * Exercises the house-finding screens against the app's test data: the filter page, keyword
 * search, houses nearby and the house detail. The helpers read the inner ListView of a
 * PullToRefreshListView, whose adapter puts a header at position 0, so house i sits at position i
 * + 1. Lists load asynchronously, so the tests poll with waitFor until the row count settles and
 * the loading indicator is gone. Side effects are checked in the app's SharedPreferences: viewing
 * history, saved keywords and favourites.
 */
package com.evdarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.evdarex.ui.ConditionActivity;
import com.evdarex.ui.HouseDetailActivity;
import com.evdarex.ui.MainActivity;
import com.evdarex.ui.NearbyHouseActivity;
import com.evdarex.ui.SearchHouseActivity;
import com.evdarex.util.SharedPreferencesInfo;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Filters, keyword search, houses nearby and the house detail, each reached from the home screen.
 */
public class FindHousesTest extends AppTest {

	static ListView houses(android.app.Activity screen) {
		// The pull-to-refresh widget wraps a plain ListView; getRefreshableView hands back that
		// list, whose adapter includes the header row.
		return ((PullToRefreshListView) screen.findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	/** Waits until the screen's house list holds just these many rows, each naming the text. */
	static void waitForHouses(final android.app.Activity screen, final int count, final String text) throws Exception {
		// The condition holds once the list has exactly count rows and, for every row, either the
		// row's item text or the whole screen's text contains text. With count 0 it holds as soon
		// as the list is empty.
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// The row count is checked first, so the loop below never asks the adapter for a
				// position beyond its houses.
				if (rows(houses(screen)) != count)
					return false;
				// Items are read at i + 1 to step over the header at position 0.
				for (int i = 0; i < count; i++)
					if (!houses(screen).getAdapter().getItem(i + 1).toString().contains(text)
							&& !screen(screen).contains(text))
						return false;
				return true;
			}
		});
	}

	/**
	 * Puts one title per line. An empty list yields "", which split("\n") turns into a single
	 * empty string.
	 */
	static String titles(android.app.Activity screen) throws Exception {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < rows(houses(screen)); i++)
			text.append(house(screen, i).getTitle()).append('\n');
		return text.toString();
	}

	static com.evdarex.bean.HouseInfo house(android.app.Activity screen, int index) {
		// Position index + 1 skips the header, so index 0 is the first house.
		return (com.evdarex.bean.HouseInfo) houses(screen).getAdapter().getItem(index + 1);
	}

	static void waitForTitles(final android.app.Activity screen, final int count) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// The loading indicator must also be hidden, so a list that still shows the old
				// count while a new query loads is not taken as the result.
				return rows(houses(screen)) == count && screen.findViewById(R.id.ll_pb).getVisibility() != android.view.View.VISIBLE;
			}
		});
	}

	static void choose(android.app.Activity screen, int list, int row) {
		ListView lv = (ListView) screen.findViewById(list);
		// row is a position in that list's adapter, passed straight to the shadow's item click.
		shadowOf(lv).performItemClick(row);
	}

	/**
	 * Five districts are listed. Choosing the fourth district and its second plate leaves 4
	 * houses, all in that 小区, and the area button then shows the plate's name.
	 */
	@Test
	public void filterNarrowsTheListAndARowOpensTheDetail() throws Exception {
		MainActivity main = home();
		main.findViewById(R.id.btn_filter).performClick();
		ConditionActivity filter = next(main, ConditionActivity.class);
		waitForTitles(filter, 10);
		((ToggleButton) filter.findViewById(R.id.tb_area)).performClick();
		assertEquals(5, rows((ListView) filter.findViewById(R.id.lv_1)));
		choose(filter, R.id.lv_1, 3); // 武侯区
		choose(filter, R.id.lv_2, 1); // 玉林
		waitForTitles(filter, 4);
		assertEquals("玉林", ((ToggleButton) filter.findViewById(R.id.tb_area)).getText().toString());
		for (String title : titles(filter).split("\n"))
			assertTrue(title, title.startsWith("玉林小区"));

		((ToggleButton) filter.findViewById(R.id.tb_price)).performClick();
		// Adding the 100-200万 price range narrows the 4 houses down to 2.
		choose(filter, R.id.lv_1, 2); // 100-200万
		waitForTitles(filter, 2);
		assertTrue(titles(filter).contains("玉林小区 3室2厅 111平 精装 5楼"));

		((ToggleButton) filter.findViewById(R.id.tb_more)).performClick();
		choose(filter, R.id.lv_3, 1); // 一室
		// The one-room choice finds nothing, and that is reported only by a toast after the
		// asynchronous load, so the toast text is polled.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "没有找到相关数据！".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		choose(filter, R.id.lv_3, 3); // 三室
		waitForTitles(filter, 2);

		// 不限 drops the area and the plate chosen in it: every 100-200万 三室 in the city
		((ToggleButton) filter.findViewById(R.id.tb_area)).performClick();
		choose(filter, R.id.lv_1, 0);
		// Choosing the first district entry clears both the district and the plate, while the
		// price and room filters stay, which gives 6 houses across the city.
		waitForTitles(filter, 6);

		// Position 1 is the first house, just below the header.
		shadowOf(houses(filter)).performItemClick(1);
		HouseDetailActivity detail = next(filter, HouseDetailActivity.class);
		String id = detail.getIntent().getStringExtra("house_id");
		// Opening a detail appends the house id and a comma to the "history" preference.
		assertEquals(id + ",", app().getSharedPreferences(SharedPreferencesInfo.SPNAME, Context.MODE_PRIVATE).getString("history", ""));
	}

	@Test
	public void theFilterOpensWhenTheCachedConditionsLackAList() throws Exception {
		MainActivity main = home();
		android.content.SharedPreferences sp = app().getSharedPreferences(SharedPreferencesInfo.SPNAME, Context.MODE_PRIVATE);
		// Reads the cached conditions JSON that the app stores under LOADINGSTRING, and removes
		// the decoration list from its "data" object.
		com.alibaba.fastjson.JSONObject cached = com.alibaba.fastjson.JSONObject.parseObject(sp.getString(SharedPreferencesInfo.LOADINGSTRING, ""));
		cached.getJSONObject("data").remove("fitment_list");
		sp.edit().putString(SharedPreferencesInfo.LOADINGSTRING, cached.toJSONString()).commit();
		// The static copy is cleared as well, so neither stored source supplies the list when the
		// filter opens; the test passes once its 10 houses load.
		com.evdarex.activity.net.HttpGetJson.fitment_list = null;
		main.findViewById(R.id.btn_filter).performClick();
		waitForTitles(next(main, ConditionActivity.class), 10);
	}

	@Test
	public void filterByDistanceListsHousesNearby() throws Exception {
		// With a location fix inside 玉林, the nearby option at 500米 must list 4 houses and show
		// their distances in 米.
		locate(30.631, 104.054, "成都市", "成都市武侯区玉林");
		MainActivity main = home();
		main.findViewById(R.id.btn_filter).performClick();
		ConditionActivity filter = next(main, ConditionActivity.class);
		waitForTitles(filter, 10);
		((ToggleButton) filter.findViewById(R.id.tb_area)).performClick();
		choose(filter, R.id.lv_1, 1); // 附近
		choose(filter, R.id.lv_2, 0); // 500米
		waitForTitles(filter, 4);
		assertTrue(screen(filter).contains("米"));
		for (String title : titles(filter).split("\n"))
			assertTrue(title, title.startsWith("玉林小区"));
	}

	@Test
	public void keywordSearchSuggestsSavesAndLists() throws Exception {
		locate(30.631, 104.054, "成都市", "成都市武侯区玉林");
		MainActivity main = home();
		main.findViewById(R.id.tv_search).performClick();
		SearchHouseActivity search = next(main, SearchHouseActivity.class);
		EditText text = (EditText) search.findViewById(R.id.et_search);
		text.setText("玉林");
		ListView words = (ListView) search.findViewById(R.id.listview);
		// Typing alone must fill the suggestion list with at least one row naming the 小区.
		waitForRows(words, 1);
		assertTrue(screen(search).contains("玉林小区"));
		// The keyboard's search action opens the results page, marked with the "housesearch" flag.
		text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ConditionActivity results = next(search, ConditionActivity.class);
		assertEquals("housesearch", results.getIntent().getStringExtra("flag"));
		waitForTitles(results, 4);
		assertTrue(screen(results).contains("玉林"));
		((ToggleButton) results.findViewById(R.id.tb_area)).performClick();
		choose(results, R.id.lv_1, 1); // 附近
		choose(results, R.id.lv_2, 3); // 5000米: still only 玉林
		waitForTitles(results, 4);
		assertTrue(screen(results).contains("米"));
		for (String title : titles(results).split("\n"))
			assertTrue(title, title.startsWith("玉林小区"));
		// The searched keyword is saved as "玉林,", each entry followed by a comma.
		assertEquals("玉林,", app().getSharedPreferences(SharedPreferencesInfo.SPNAME, Context.MODE_PRIVATE).getString("keyword", ""));

		// Two keywords are seeded first, and a new activity is built afterwards so that it reads
		// them when created.
		app().getSharedPreferences(SharedPreferencesInfo.SPNAME, Context.MODE_PRIVATE).edit().putString("keyword", "春熙花园,花园,").commit();
		SearchHouseActivity again = org.robolectric.Robolectric.buildActivity(SearchHouseActivity.class).setup().get();
		ListView history = (ListView) again.findViewById(R.id.lv_history);
		assertEquals(2, rows(history));
		// A click on the footer position must not open a search, so the next activity found is the
		// one from the click below.
		shadowOf(history).performItemClick(2); // the footer row, beside its delete label
		shadowOf(history).performItemClick(1);
		assertEquals("花园", next(again, ConditionActivity.class).getIntent().getStringExtra("keywords"));
		// A reused keyword moves to the front of the saved list instead of being added twice.
		assertEquals("花园,春熙花园,", app().getSharedPreferences(SharedPreferencesInfo.SPNAME, Context.MODE_PRIVATE).getString("keyword", ""));
		again.findViewById(R.id.tv_del_history).performClick();
		// Deleting the history removes the "keyword" key itself rather than leaving an empty
		// value.
		assertFalse(app().getSharedPreferences(SharedPreferencesInfo.SPNAME, Context.MODE_PRIVATE).contains("keyword"));
	}

	@Test
	public void nearbyListsHousesWithinTheDistanceAroundTheFix() throws Exception {
		locate(30.631, 104.054, "成都市", "成都市武侯区玉林");
		MainActivity main = home();
		main.findViewById(R.id.btn_nearby).performClick();
		NearbyHouseActivity nearby = next(main, NearbyHouseActivity.class);
		// Nearby opens at 1000米 by default and lists 4 houses around the fix.
		assertEquals("1000米", ((ToggleButton) nearby.findViewById(R.id.tb_area)).getText().toString());
		waitForTitles(nearby, 4);
		assertTrue(screen(nearby).contains("米"));
		((ToggleButton) nearby.findViewById(R.id.tb_area)).performClick();
		choose(nearby, R.id.lv_1, 3); // 5000米
		waitForTitles(nearby, 10);
		// Compares each adjacent pair of distances, parsed as whole numbers, so the 10 rows must
		// not decrease.
		for (int i = 1; i < 10; i++) // nearest first
			assertTrue(Long.parseLong(house(nearby, i - 1).getDistance()) <= Long.parseLong(house(nearby, i).getDistance()));
		((ToggleButton) nearby.findViewById(R.id.tb_price)).performClick();
		choose(nearby, R.id.lv_1, 3); // 200万以上
		waitForTitles(nearby, 4);
		((ToggleButton) nearby.findViewById(R.id.tb_more)).performClick();
		// The one-room filter matches nothing, and the 4 previous rows must be cleared rather than
		// kept.
		choose(nearby, R.id.lv_3, 1); // 一室: nothing, and the old rows go
		waitForTitles(nearby, 0);
	}

	@Test
	public void detailShowsTheHouseAndItsBrokerAndKeepsFavourites() throws Exception {
		MainActivity main = home();
		// Position 2 is the second house, whose id is 1001.
		shadowOf(houses(main)).performItemClick(2);
		final HouseDetailActivity detail = next(main, HouseDetailActivity.class);
		assertEquals("1001", detail.getIntent().getStringExtra("house_id"));
		// Broker details load after the house itself, so the test waits for the broker's name
		// before reading the rest of the screen.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return screen(detail).contains("王明");
			}
		});
		System.out.println(screen(detail));
		assertTrue(screen(detail).contains("春熙花园 1室1厅 48平 毛坯 3楼"));
		assertTrue(screen(detail).contains("13542元/㎡"));
		ToggleButton fav = (ToggleButton) detail.findViewById(R.id.tb_collect);
		fav.performClick();
		// The first toggle stores the favourite as "1001,".
		assertEquals("1001,", app().getSharedPreferences(SharedPreferencesInfo.SPNAME, Context.MODE_PRIVATE).getString("fav_id", ""));
		fav.performClick();
		// Passing null as the default shows that the key remains after the second toggle, now
		// holding an empty string.
		assertEquals("", app().getSharedPreferences(SharedPreferencesInfo.SPNAME, Context.MODE_PRIVATE).getString("fav_id", null));
		detail.findViewById(R.id.tv_broker_phone1).performClick();
		// The broker's phone must start a dial intent with a tel: URI, not place a call directly.
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13800000001", dial.getDataString());
	}
}
