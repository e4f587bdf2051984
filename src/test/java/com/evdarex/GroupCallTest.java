/*
 * Composes group requests to brokers from the home screen's third tab. Conditions are picked in
 * SelectActivity through a hand-driven request-and-result round trip, and a voice note is recorded
 * with raw touch events before the request is confirmed. In the second test a Broker client
 * connects before the request is sent, receives it as JSON and replies. The reply then opens the
 * chat screen and appears in the records tab.
 */
package com.evdarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.evdarex.ui.GroupCallHouseActivity;
import com.evdarex.ui.IMActivity;
import com.evdarex.ui.MainActivity;
import com.evdarex.ui.SelectActivity;
import com.evdarex.ui.SendGroupCallActivity;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Asking the brokers of an area for a house at once; the brokers are Smack clients here.
 */
public class GroupCallTest extends AppTest {

	/** Picks rows in SelectActivity for this request and hands its result back. */
	static void select(Activity from, View button, int... rows) throws Exception {
		// The click starts SelectActivity for a result. The test builds that activity itself from
		// the recorded request instead of letting it launch.
		button.performClick();
		Intent request = shadowOf(from).getNextStartedActivityForResult().intent;
		// The same launch is also queued as an ordinary started activity; it is taken off here so
		// a later next or getNextStartedActivity does not return it.
		shadowOf(from).getNextStartedActivity();
		SelectActivity select = start(SelectActivity.class, request);
		// rows[0] picks from the first list and rows[1], if given, from the second list. rows must
		// hold at least one entry.
		shadowOf((ListView) select.findViewById(R.id.lv_select)).performItemClick(rows[0]);
		if (rows.length > 1)
			shadowOf((ListView) select.findViewById(R.id.lv_select2)).performItemClick(rows[1]);
		// A pick must finish SelectActivity; its result code and intent are then delivered to the
		// calling activity as if it had returned.
		assertTrue(select.isFinishing());
		shadowOf(from).receiveResult(request, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
	}

	static GroupCallHouseActivity compose(MainActivity main) throws Exception {
		((ViewGroup) main.findViewById(R.id.tab)).getChildAt(2).performClick();
		// Lets the tab switch finish on the main looper before the tab's begin button is looked
		// up.
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.begin_group_call).performClick();
		return next(main, GroupCallHouseActivity.class);
	}

	@Test
	public void aCallIsComposedWithAVoiceNoteAndConfirmed() throws Exception {
		locate(30.645, 104.066, "成都市", "成都市锦江区红星路");
		// The composer must show the address from the location fix before any condition is picked.
		final GroupCallHouseActivity call = compose(home());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return screen(call).contains("成都市锦江区红星路");
			}
		});
		select(call, call.findViewById(R.id.btn_housetype), 1);
		select(call, call.findViewById(R.id.btn_price), 2);
		assertTrue(screen(call).contains("户型  二室"));
		assertTrue(screen(call).contains("价格  100-200万"));

		call.findViewById(R.id.btn_send_voice).performClick();
		View hold = call.findViewById(R.id.btn_send0);
		// The first recording is dropped, so the voice bar stays hidden.
		ChatTest.slideUpAndLetGo(hold); // this one is thrown away, and the next one is kept
		assertEquals(View.GONE, call.findViewById(R.id.ll_voice).getVisibility());
		long t = SystemClock.uptimeMillis();
		hold.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// The finger is held down for 3.2 simulated seconds, which the bar then shows as 3''.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3200));
		t = SystemClock.uptimeMillis();
		hold.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, call.findViewById(R.id.ll_voice).getVisibility());
		assertTrue(screen(call), screen(call).contains("3''"));
		call.findViewById(R.id.close).performClick();
		// Closing the bar hides it and discards the recording.
		assertEquals(View.GONE, call.findViewById(R.id.ll_voice).getVisibility());

		call.findViewById(R.id.btn_send1).performClick();
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The confirm text joins the address, the price range and the room type in that order.
		assertEquals("我想在成都市锦江区红星路，求购一套100-200万/套，二室的二手房", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent send = shadowOf(call).getNextStartedActivity();
		// With no area chosen, the request goes out by the longitude and latitude of the fix.
		assertEquals("BY_LNG_LAT", send.getStringExtra("flag"));
		assertEquals("text", send.getStringExtra("msg_flag"));
		assertEquals("二室", send.getStringExtra("housetype"));
	}

	@Test
	public void aCallToAPlateReachesItsBrokersAndTheirRepliesAreListed() throws Exception {
		MainActivity main = home();
		GroupCallHouseActivity call = compose(main);
		// Picks the second district in the first list, then the first plate in the second list.
		select(call, call.findViewById(R.id.rbtn_area), 1, 0); // 武侯区, 玉林
		select(call, call.findViewById(R.id.btn_housetype), 2);
		// The broker is created before the request is sent, so it is there to receive it.
		Broker broker = new Broker("202");
		call.findViewById(R.id.btn_send1).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final SendGroupCallActivity send = next(call, SendGroupCallActivity.class);
		startService();
		JSONObject got = broker.receive();
		// No price was picked, so the request reads price not limited (价格不限).
		assertEquals("我想在武侯区玉林，求购一套价格不限，三室的二手房", got.getString("content"));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return screen(send).contains("已推送给1位经纪人");
			}
		});

		JSONObject reply = new JSONObject();
		reply.put("type", 1);
		reply.put("content", "玉林有两套三室");
		// The reply carries the request's groupMsgId back, which ties the answer to this call; it
		// is sent to the sender's user id.
		reply.put("groupMsgId", got.getString("groupMsgId"));
		reply.put("timeSend", "2026-12-12 12:00:00");
		broker.send(got.getString("fromUserId"), reply);
		IMActivity answers = next(send, IMActivity.class);
		// The broker's reply opens the chat screen with the "group" flag.
		assertEquals("group", answers.getIntent().getStringExtra("flag"));
		broker.close();

		// the records tab, showing since the call began: the call and its answer as it came; a tap lists who answered
		View page = ((ViewGroup) main.findViewById(R.id.realtabcontent)).getChildAt(2);
		final ListView records = (ListView) page.findViewById(R.id.lv_msg_record);
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// The records list must hold the one call and report one broker answered; the
				// screen text is read from the activity that owns the list.
				return rows(records) == 1 && screen((Activity) records.getContext()).contains("已有1人应答");
			}
		});
		assertTrue(screen(main).contains("户型：三室"));
		// Tapping the record opens a chat that lists the broker's reply.
		shadowOf(records).performItemClick(0);
		IMActivity im = next(main, IMActivity.class);
		waitForRows((ListView) im.findViewById(R.id.lv_im), 1);
		assertTrue(screen(im).contains("玉林有两套三室"));
	}
}
