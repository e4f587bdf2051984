/*
 * Follows a house from the home list or the condition search into its detail screen, and on to the
 * screens that detail opens: community info with its deal history and same-community listings,
 * viewing records with a dial action, broker reviews, and the photo viewer's save. It also checks
 * the browsing history and favourites. The static helpers detail, list, waitForText and saved are
 * shared with MapTest. Each step waits on visible text or a row count before it asserts.
 */
package com.evdarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evdarex.ui.ConditionActivity;
import com.evdarex.ui.HouseDetailActivity;
import com.evdarex.ui.LooksRecordActivity;
import com.evdarex.ui.MainActivity;
import com.evdarex.ui.OtherListActivity;
import com.evdarex.ui.PropertyDetailActivity;
import com.evdarex.ui.ShowPhotoActivity;
import com.evdarex.util.SharedPreferencesInfo;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * What a house's detail leads to: its community, deals, viewings, reviews and photos, and the
 * browsing history and favourites of the "my" tab.
 */
public class HouseDetailsTest extends AppTest {

	/** The detail of the home list's house in this row (0 is the first house), once loaded. */
	static HouseDetailActivity detail(MainActivity main, int row) throws Exception {
		// Houses begin at position 2 of the inner ListView, so row 0 is clicked at position 2.
		shadowOf(((PullToRefreshListView) main.findViewById(R.id.pull_refresh_list)).getRefreshableView()).performItemClick(row + 2);
		final HouseDetailActivity detail = next(main, HouseDetailActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The detail's buttons are pressed only after 在售房源 shows, so callers get a loaded
				// screen.
				return screen(detail).contains("在售房源");
			}
		});
		return detail;
	}

	/**
	 * Item clicks and row counts go to the inner ListView, not to the pull-to-refresh wrapper.
	 */
	static ListView list(android.app.Activity screen) {
		return ((PullToRefreshListView) screen.findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	static void waitForText(final android.app.Activity screen, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return screen(screen).contains(text);
			}
		});
	}

	@Test
	public void communityDetailLeadsToDealsAndListings() throws Exception {
		HouseDetailActivity detail = detail(home(), 0);
		detail.findViewById(R.id.btn_property_detail).performClick();
		PropertyDetailActivity community = next(detail, PropertyDetailActivity.class);
		// 二手房4套 is the community's count of second-hand listings, matched by the 4 titles awaited
		// in the same-community search below.
		waitForText(community, "二手房4套");
		String shown = screen(community);
		assertTrue(shown, shown.contains("物业类型：住宅"));
		assertTrue(shown.contains("开发商：春熙花园置业有限公司"));
		assertTrue(shown.contains("最新均价"));

		community.findViewById(R.id.btn_house_traded).performClick();
		OtherListActivity deals = next(community, OtherListActivity.class);
		waitForRows(list(deals), 3);
		assertTrue(screen(deals).contains("春熙花园—成交历史"));
		// A tap on the first deal must expand that row's ll_detail to VISIBLE.
		shadowOf(list(deals)).performItemClick(1);
		// Runs pending main-looper work so the expansion happens before the check.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// getChildAt indexes visible children only, so adapter position 1 is shifted by the first
		// visible position.
		assertEquals(View.VISIBLE, list(deals).getChildAt(1 - list(deals).getFirstVisiblePosition()).findViewById(R.id.ll_detail).getVisibility());
		assertTrue(screen(deals).contains("签约日期:2026-10-20"));

		community.findViewById(R.id.btn_same_property).performClick();
		ConditionActivity same = next(community, ConditionActivity.class);
		// ConditionActivity is reused for same-community listings, and the test checks that it was
		// launched with flag "other".
		assertEquals("other", same.getIntent().getStringExtra("flag"));
		FindHousesTest.waitForTitles(same, 4);
	}

	@Test
	public void viewingRecordsCountTheLastTwoWeeks() throws Exception {
		MainActivity main = home();
		HouseDetailActivity detail = detail(main, 2); // 1003: viewed 3, 10 and 40 days ago
		detail.findViewById(R.id.btn_house_record).performClick();
		LooksRecordActivity looks = next(detail, LooksRecordActivity.class);
		final ListView list = (ListView) looks.findViewById(R.id.listview);
		waitForRows(list, 3);
		// The totals count customers, not rows, so they differ from the 3 rows; only the viewings
		// 3 and 10 days ago fall within the last 14 days.
		assertTrue(screen(looks), screen(looks).contains("最近两周看房客户：4位"));
		assertTrue(screen(looks).contains("本房总看房客户量：6位"));
		list.getChildAt(0).findViewById(R.id.tv_phone_call).performClick();
		// The phone button opens the dialer with ACTION_DIAL, not a direct call.
		assertEquals(Intent.ACTION_DIAL, shadowOf(looks).getNextStartedActivity().getAction());
	}

	@Test
	public void aHouseWithoutViewingsSaysSoAndCloses() throws Exception {
		final MainActivity main = home();
		main.findViewById(R.id.btn_filter).performClick();
		ConditionActivity filter = next(main, ConditionActivity.class);
		// In this list, position n is house 100n, so position 2 opens 1002, and clicks 1 and 3 in
		// the history test open 1001 and 1003.
		FindHousesTest.waitForTitles(filter, 10);
		shadowOf(list(filter)).performItemClick(2); // 1002
		final HouseDetailActivity detail = next(filter, HouseDetailActivity.class);
		waitForText(detail, "在售房源");
		detail.findViewById(R.id.btn_house_record).performClick();
		final LooksRecordActivity looks = next(detail, LooksRecordActivity.class);
		// The viewings screen finishes itself when there is nothing to list, so the test waits for
		// that and then reads the toast.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return looks.isFinishing();
			}
		});
		assertEquals("该房源目前没有看房记录！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void brokerReviewsShowAsText() throws Exception {
		HouseDetailActivity detail = detail(home(), 0);
		detail.findViewById(R.id.btn_house_comment).performClick();
		OtherListActivity reviews = next(detail, OtherListActivity.class);
		waitForText(reviews, "共1位经纪人房评");
		assertTrue(screen(reviews), screen(reviews).contains("1室1厅采光好，南向，交通方便&配套齐全。"));
		assertTrue(screen(reviews).contains("春熙花园点评"));
	}

	@Test
	public void photosOpenAtTheTappedOneAndSave() throws Exception {
		final HouseDetailActivity detail = detail(home(), 0);
		detail.findViewById(R.id.btn_property_detail).performClick();
		waitForText(next(detail, PropertyDetailActivity.class), "二手房4套"); // with the community's own photos
		((ViewGroup) detail.findViewById(R.id.vp_house_image)).getChildAt(1).performClick();
		ShowPhotoActivity photos = next(detail, ShowPhotoActivity.class);
		// Tapping the pager's second child must open the viewer at index 1.
		assertEquals(1, photos.getIntent().getIntExtra("position", 0));
		// On this screen btn_clear is the save button, while in the history list it clears.
		photos.findViewById(R.id.btn_clear).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "http://m.listings.example/images/house2.png".equals(saved());
			}
		});
	}

	static String saved() {
		// Builds the file name the app is expected to write: "img" plus the URL's hashCode plus
		// ".jpg", under Ecen/img on external storage.
		String name = "img" + "http://m.listings.example/images/house2.png".hashCode() + ".jpg";
		File file = new File(Environment.getExternalStorageDirectory() + "/Ecen/img/" + name);
		// length() is 0 for a missing file, so a missing file and an empty file both give null,
		// and the wait keeps polling.
		return file.length() > 0 ? "http://m.listings.example/images/house2.png" : null;
	}

	@Test
	public void historyAndFavouritesListWhatWasSeenAndKept() throws Exception {
		MainActivity main = home();
		View history = main.findViewById(R.id.btn_history);
		history.performClick();
		next(main, OtherListActivity.class);
		// With no history yet, the history button only shows this toast.
		assertEquals("您还没有浏览记录！", ShadowToast.getTextOfLatestToast());

		main.findViewById(R.id.btn_filter).performClick();
		ConditionActivity filter = next(main, ConditionActivity.class);
		FindHousesTest.waitForTitles(filter, 10);
		shadowOf(list(filter)).performItemClick(1);
		next(filter, HouseDetailActivity.class);
		shadowOf(list(filter)).performItemClick(3);
		HouseDetailActivity detail = next(filter, HouseDetailActivity.class);
		detail.findViewById(R.id.tb_collect).performClick();
		// 1001 is opened a second time, after 1003, so it must be the latest entry.
		detail(main, 0); // 1001 again, from the home list: now the latest

		history.performClick();
		OtherListActivity seen = next(main, OtherListActivity.class);
		waitForRows(list(seen), 2);
		// The houses sit at adapter positions 1 and 2; 1001 comes first, and its earlier visit is
		// not listed again.
		assertEquals("1001", ((com.evdarex.bean.HouseInfo) list(seen).getAdapter().getItem(1)).getHouseID());
		assertEquals("1003", ((com.evdarex.bean.HouseInfo) list(seen).getAdapter().getItem(2)).getHouseID());
		seen.findViewById(R.id.btn_clear).performClick();
		assertEquals(0, rows(list(seen)));
		// Clearing empties the stored "history" preference as well as the list.
		assertEquals("", app().getSharedPreferences(SharedPreferencesInfo.SPNAME, Context.MODE_PRIVATE).getString("history", ""));

		main.findViewById(R.id.btn_fav).performClick();
		OtherListActivity kept = next(main, OtherListActivity.class);
		// Only 1003 was collected with tb_collect, so the favourites hold one row.
		waitForRows(list(kept), 1);
		shadowOf(list(kept)).performItemClick(1);
		assertEquals("1003", next(kept, HouseDetailActivity.class).getIntent().getStringExtra("house_id"));
	}
}
