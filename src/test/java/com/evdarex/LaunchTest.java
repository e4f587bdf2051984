/*
 * Starts the app from its launcher activity and checks what loading leaves behind: the condition
 * lists in HttpGetJson's static fields, the raw conditions JSON in preferences, and the next
 * screen. That screen is the city picker on the first run and MainActivity once isfirst is false.
 * The second test shows that a cached copy younger than a week is kept and an older one is fetched
 * again.
 */
package com.evdarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;

import com.evdarex.activity.net.HttpGetJson;
import com.evdarex.ui.LoadingAct;
import com.evdarex.ui.MainActivity;
import com.evdarex.ui.SelectCityActivity;
import com.evdarex.util.SharedPreferencesInfo;

import java.util.concurrent.Callable;

import org.junit.Test;

/**
 * The app's start: the launcher's activity loads the search conditions and the cities, then opens
 * the city choice on the first run. Running this test alone is how the app is started here.
 */
public class LaunchTest extends AppTest {

	@Test
	public void firstLaunchLoadsConditionsAndOpensCityChoice() throws Exception {
		Activity loading = launch();
		assertTrue(loading instanceof LoadingAct);
		final SelectCityActivity select = next(loading, SelectCityActivity.class);
		final ListView cities = (ListView) select.findViewById(R.id.listview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return rows(cities) > 0;
			}
		});
		System.out.println(screen(select));
		assertEquals(2, rows(cities));
		assertTrue(screen(select).contains("成都"));
		assertTrue(HttpGetJson.priceList.size() > 1);
		assertEquals("锦江区", HttpGetJson.plate_list.get(2).getPlateName());
		SharedPreferences sp = app().getSharedPreferences(SharedPreferencesInfo.SPNAME, Context.MODE_PRIVATE);
		assertTrue(sp.getString(SharedPreferencesInfo.LOADINGSTRING, "").contains("price_list"));

		// opened again in the same process: each city still listed once
		MainActivity main = next(launch(), MainActivity.class);
		main.findViewById(R.id.btn_location).performClick();
		// Static state survives between the two launches in this test's process, so a reload that
		// appended cities would show 4 rows instead of 2.
		assertEquals(2, rows((ListView) next(main, SelectCityActivity.class).findViewById(R.id.listview)));
	}

	@Test
	public void conditionsAreFetchedAgainOnlyWhenOlderThanAWeek() throws Exception {
		SharedPreferences sp = app().getSharedPreferences(SharedPreferencesInfo.SPNAME, Context.MODE_PRIVATE);
		// day is a long, so 6 * day and 9 * day stay in long arithmetic.
		long day = 24L * 60 * 60 * 1000;
		long sixDaysAgo = System.currentTimeMillis() - 6 * day;
		// The fake cache has no price_list, so finding price_list later proves that a refetch
		// replaced it.
		sp.edit().putBoolean("isfirst", false).putString(SharedPreferencesInfo.LOADINGSTRING, "{\"cached\":1}")
				.putLong(SharedPreferencesInfo.LOADINGSAVETIME, sixDaysAgo).commit();
		assertNotNull(next(launch(), MainActivity.class));
		// Six days is under a week, so the save time must be untouched, which means nothing was
		// fetched.
		assertEquals(sixDaysAgo, sp.getLong(SharedPreferencesInfo.LOADINGSAVETIME, 0));

		// Nine days is past a week, so the next launch must fetch again and overwrite
		// {"cached":1}.
		sp.edit().putLong(SharedPreferencesInfo.LOADINGSAVETIME, System.currentTimeMillis() - 9 * day).commit();
		next(launch(), MainActivity.class);
		assertTrue(sp.getString(SharedPreferencesInfo.LOADINGSTRING, "").contains("price_list"));
	}
}
