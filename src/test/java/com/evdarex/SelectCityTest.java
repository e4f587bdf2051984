/*
 * Checks SelectCityActivity's two ways to choose a city. Tapping a row stores its id and name in
 * preferences and opens MainActivity. A located city is looked up for its id and shown on the GPS
 * line, and tapping that line opens MainActivity.
 */
package com.evdarex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.TextView;

import com.evdarex.ui.MainActivity;
import com.evdarex.ui.SelectCityActivity;
import com.evdarex.util.SharedPreferencesInfo;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SelectCityTest extends AppTest {

	SharedPreferences prefs() {
		return app().getSharedPreferences(SharedPreferencesInfo.SPNAME, Context.MODE_PRIVATE);
	}

	@Test
	public void tappingACityStoresItAndOpensHome() throws Exception {
		SelectCityActivity select = Robolectric.buildActivity(SelectCityActivity.class).setup().get();
		ListView cities = (ListView) select.findViewById(R.id.listview);
		waitForRows(cities, 2);
		// Position 1 is 重庆, stored with id 2, as HomeTest also expects.
		shadowOf(cities).performItemClick(1);
		assertEquals("2", prefs().getString("city_id", null));
		assertEquals("重庆", prefs().getString("city", null));
		next(select, MainActivity.class);
	}

	@Test
	public void theLocatedCityIsAskedForItsIdAndChosen() throws Exception {
		// The screen must find this city's id by itself, with no tap.
		locate(29.56, 106.55, "重庆市", "重庆市渝中区解放碑");
		SelectCityActivity select = Robolectric.buildActivity(SelectCityActivity.class).setup().get();
		final TextView gps = (TextView) select.findViewById(R.id.tv_gps_location);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Polled, because the id is stored only after setup has returned.
				return "2".equals(prefs().getString("city_id", null));
			}
		});
		// The shown name drops 市 from the located 重庆市.
		assertEquals("重庆", gps.getText().toString());
		gps.performClick();
		next(select, MainActivity.class);
	}
}
