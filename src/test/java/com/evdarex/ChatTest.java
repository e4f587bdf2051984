/*
 * Robolectric tests of the brokers' tab and the chat. The device is placed at a fixed point, the
 * home list loads, and a radius choice fills the broker list; a row's chat button then starts the
 * chat service and opens the chat. A Broker client signed in with the broker's id receives what
 * the app sends and sends replies back. That client is closed after each test, while the shared
 * setup restarts the servers and resets static state before each one.
 */
package com.evdarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.chat.config.Config;
import com.chat.service.XmppServerManager;
import com.chat.util.RecordManager;
import com.evdarex.ui.ChatActivity;
import com.evdarex.ui.ConditionActivity;
import com.evdarex.ui.IMActivity;
import com.evdarex.ui.MainActivity;
import com.evdarex.ui.ShowPhotoActivity;
import com.evdarex.util.SharedPreferencesInfo;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Nearby brokers and chatting with them over prosody; each broker is a Smack client here.
 */
public class ChatTest extends AppTest {
	/**
	 * The broker client opened by chatWithBroker, and closed after each test when one was opened.
	 */
	Broker broker;
	/**
	 * The broker list of the same test, kept so its rows can be tapped again after the chat opens.
	 */
	ListView brokerList;

	@After
	public void stop() {
		// Tests that never open a chat leave this null.
		if (broker != null)
			broker.close();
	}

	/** The brokers' tab of the home screen once its first (1 km) search found no one. */
	static View brokerPage(MainActivity main) throws Exception {
		((ViewGroup) main.findViewById(R.id.tab)).getChildAt(1).performClick();
		// Running queued work lets the tab switch and its first search begin before polling
		// starts.
		shadowOf(Looper.getMainLooper()).idle();
		// The first search finds no one and shows the no-more-data toast; waiting for it means any
		// radius chosen later is searched after that first reply.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "没有数据了！".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The second child of the tab content holds the brokers' page.
		return ((ViewGroup) main.findViewById(R.id.realtabcontent)).getChildAt(1);
	}

	/** Chooses the radius and waits for these many brokers. */
	static ListView choose(View page, int radius, int count) throws Exception {
		// The pull-to-refresh wrapper holds the real list; rows() leaves out its header and
		// footer.
		ListView list = ((PullToRefreshListView) page.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		page.findViewById(radius).performClick();
		waitForRows(list, count);
		return list;
	}

	/** The brokers' tab of the home screen, with the 2 km choice made. */
	static ListView brokers(MainActivity main) throws Exception {
		// The 2 km choice must yield exactly two rows.
		return choose(brokerPage(main), R.id.rbtn_2, 2);
	}

	/** Opens the chat with the nearest broker (王明, 201) from his row, signed in as a guest. */
	ChatActivity chatWithBroker() throws Exception {
		// A simulated fix plus the geocoder's city and street, so broker distances are measured
		// from here.
		locate(30.645, 104.066, "成都市", "成都市锦江区红星路");
		MainActivity main = home();
		ListView list = brokerList = brokers(main);
		// Child 0 is the pull list's header, so child 1 is the first and nearest broker row.
		list.getChildAt(1).findViewById(R.id.btn_im).performClick();
		// The chat button asks for the chat service, which is started here before the chat screen
		// opens.
		startService();
		ChatActivity chat = next(main, ChatActivity.class);
		waitForSignIn();
		// The broker client with id 201 signs in only after the app has signed in.
		broker = new Broker("201");
		return chat;
	}

	/**
	 * The user id the app stored at sign-in, or an empty string before that; messages are
	 * addressed to and from this id.
	 */
	static String me() {
		return app().getSharedPreferences(SharedPreferencesInfo.SPNAME, Context.MODE_PRIVATE).getString(SharedPreferencesInfo.USERID, "");
	}

	/**
	 * Polls the visible text dump until it contains the text.
	 */
	static void waitForScreen(final Activity screen, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return screen(screen).contains(text);
			}
		});
	}

	@Test
	public void nearbyBrokersCallAndOpenTheirShop() throws Exception {
		locate(30.645, 104.066, "成都市", "成都市锦江区红星路");
		MainActivity main = home();
		ListView list = brokers(main);
		String shown = screen(main);
		// Rows are ordered by distance, so the nearer broker's name comes first in the screen
		// text.
		assertTrue(shown, shown.indexOf("王明") < shown.indexOf("李芳"));
		assertTrue(shown.contains("1907米"));
		// The phone button starts a dial intent carrying the broker's number.
		list.getChildAt(1).findViewById(R.id.btn_phone).performClick();
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals("tel:13800000001", dial.getDataString());

		// Clicking the row itself, not a button, opens the broker's shop with id 201.
		shadowOf(list).performItemClick(1);
		ConditionActivity shop = next(main, ConditionActivity.class);
		assertEquals("201", shop.getIntent().getStringExtra("uid"));
		// Eight listings load before the community filter is used.
		FindHousesTest.waitForTitles(shop, 8);
		assertTrue(screen(shop).contains("王明的微店铺"));
		shop.findViewById(R.id.tb_area).performClick();
		ListView communities = (ListView) shop.findViewById(R.id.lv_1);
		// The area filter lists three communities; picking the one at position 1 narrows the shop
		// to four listings.
		assertEquals(3, rows(communities));
		shadowOf(communities).performItemClick(1);
		FindHousesTest.waitForTitles(shop, 4);
	}

	@Test
	public void withoutAFixBrokersAroundTheCityCentreAreListedAndAnEmptyRadiusClearsThem() throws Exception {
		// No fix is simulated here, so the search runs from the city centre.
		MainActivity main = home();
		View page = brokerPage(main);
		choose(page, R.id.rbtn_3, 1); // 王明, 2.2 km from 30.67/104.06
		// A radius with no brokers must empty the list again.
		ListView list = choose(page, R.id.rbtn_1, 0);
		// Laying out again drops the stale row views, so the loop below sees only the current
		// children.
		layout(main);
		for (int i = 0; i < list.getChildCount(); i++) // no row left whose buttons would crash
			assertNull(list.getChildAt(i).findViewById(R.id.btn_phone));
	}

	@Test
	public void textAndStickersReachTheBroker() throws Exception {
		final ChatActivity chat = chatWithBroker();
		assertEquals("王明", ((android.widget.TextView) chat.findViewById(R.id.text_title)).getText().toString());
		// Two bracketed sticker codes follow the plain text, and the sent content keeps them as
		// typed.
		type(chat, R.id.rich_edittext, "你好[呵呵][抱抱]");
		chat.findViewById(R.id.send_btn).performClick();
		JSONObject text = broker.receive();
		// Type 1 marks text in the JSON body; the other tests expect 2 for pictures, 3 for voice,
		// 4 for locations and 5 for stickers.
		assertEquals(1, text.getIntValue("type"));
		assertEquals("你好[呵呵][抱抱]", text.getString("content"));
		assertEquals(me(), text.getString("fromUserId"));
		assertEquals("201", text.getString("toUserId"));
		// Waiting for the sent status before laying out means the bubble holds its final content.
		waitForScreen(chat, "已发送");
		layout(chat);
		// The bubble's text is spanned, with the sticker codes drawn as image spans.
		android.text.Spanned bubble = (android.text.Spanned) ((android.widget.TextView) chat.findViewById(R.id.chat_from_text)).getText();
		assertEquals(2, bubble.getSpans(0, bubble.length(), android.text.style.ImageSpan.class).length); // a face a name
		// A long press on the bubble opens the options dialog.
		chat.findViewById(R.id.chat_from_warp_view).performLongClick();
		android.app.AlertDialog operate = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog();
		assertEquals(2, operate.getListView().getAdapter().getCount()); // copy, delete: no resend for a sent one
		// Item 1 deletes the message, which then leaves the screen.
		shadowOf(operate).clickOnItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(!screen(chat).contains("你好"));

		// The keyboard button and then the GIF tab fill the sticker grid, which needs a layout
		// before it has children.
		chat.findViewById(R.id.btn_keyboard).performClick();
		chat.findViewById(R.id.stickerb_gif).performClick();
		layout(chat);
		GridView stickers = (GridView) chat.findViewById(R.id.gridView);
		// Tapping the first sticker sends it at once as type 5 with its file name.
		shadowOf(stickers).performItemClick(0);
		JSONObject sticker = broker.receive();
		assertEquals(5, sticker.getIntValue("type"));
		assertEquals("mt1_stickerb_001.gif", sticker.getString("fileName"));

		// signed in now, the chat button keeps the broker as a contact under his name
		brokerList.getChildAt(1).findViewById(R.id.btn_im).performClick();
		// Reads the local chat database directly to check the stored contact and its name.
		android.database.Cursor contact = com.chat.constants.ChatAppContext.db.rawQuery("select name from user where user_id = ?", new String[] { "201" });
		assertTrue(contact.moveToFirst());
		assertEquals("王明", contact.getString(0));
		contact.close();
	}

	/** 退出登录 and the chat buttons drop the connection as below; the timer's check here falls 75 ms into it. */
	@Test
	public void droppingTheChatReturnsAtOnceThoughTheTimerChecksMeanwhile() throws Exception {
		chatWithBroker();
		// The manager's private last-update time is read by reflection, to time the disconnect
		// against its timer.
		Field last = XmppServerManager.class.getDeclaredField("lastUpdateTime");
		last.setAccessible(true);
		XmppServerManager manager = XmppServerManager.getInstance(app());
		long tick = last.getLong(manager);
		// Waiting for the value to change lines the test up with a fresh tick.
		while (last.getLong(manager) == tick)
			Thread.sleep(5);
		// Sleeps until 75 ms before two seconds past that tick: with a tick at T, the disconnect
		// starts at T + 1925 ms.
		Thread.sleep(last.getLong(manager) + 2000 - 75 - System.currentTimeMillis());
		long start = System.currentTimeMillis();
		XmppServerManager.disConnection();
		// The disconnect must return within a second even if the timer check runs meanwhile.
		assertTrue(System.currentTimeMillis() - start < 1000);
		// Allowing reconnection again must let the session sign back in.
		XmppServerManager.canReConnect();
		waitForSignIn();
	}

	/** A recording held for a second, slid up to the bin and let go; then the app's wait before the next one. */
	static void slideUpAndLetGo(View hold) throws Exception {
		// The press lands low on the button, at y 300, so the later move to y 5 is an upward
		// slide.
		long t = SystemClock.uptimeMillis();
		hold.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 300, 0));
		// Idling a second holds the recording before the slide.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		hold.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 5, 5, 0));
		hold.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 5, 5, 0));
		Thread.sleep(600); // the app spaces recordings by wall-clock time
	}

	@Test
	public void aHeldVoiceIsRecordedSentAndPlayed() throws Exception {
		final ChatActivity chat = chatWithBroker();
		chat.findViewById(R.id.chat_tool_voice).performClick();
		View hold = chat.findViewById(R.id.chat_button_voice);
		slideUpAndLetGo(hold); // this one is thrown away, and the next one is sent
		long t = SystemClock.uptimeMillis();
		hold.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// The recorder is reached through the chat's private recordManager and then its private
		// recorder field, to learn the output path.
		Field field = ChatActivity.class.getDeclaredField("recordManager");
		field.setAccessible(true);
		Field recorderField = RecordManager.class.getDeclaredField("recorder");
		recorderField.setAccessible(true);
		MediaRecorder recorder = (MediaRecorder) recorderField.get(field.get(chat));
		// These bytes start with the AMR header and must reach the broker unchanged.
		byte[] voice = "#!AMR\n voice".getBytes("UTF-8");
		// the microphone: what the recorder writes
		Files.write(new File(shadowOf(recorder).getOutputPath()).toPath(), voice);
		// 2.5 seconds of main-looper time while the button is held gives a timeLen of 2 below.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		t = SystemClock.uptimeMillis();
		hold.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
		JSONObject sent = broker.receive();
		assertEquals(3, sent.getIntValue("type"));
		// fileData carries the recording in Base64.
		assertTrue(Arrays.equals(voice, Base64.decode(sent.getString("fileData"), Base64.DEFAULT)));
		assertEquals(2, sent.getIntValue("timeLen"));

		// The first file in the voices folder is taken as the saved recording, and the player is
		// told it lasts 3000 ms.
		String path = new File(Config.VOICES_FOLDER).listFiles()[0].getPath();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
		layout(chat);
		// The voice icon and the bubble are both tapped; 1.1 s later the bubble shows 1''.
		chat.findViewById(R.id.chat_from_voice).performClick();
		chat.findViewById(R.id.chat_from_warp_view).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertTrue(screen(chat), screen(chat).contains("1''"));

		// the broker's voice played next stops the animation of the user's own
		JSONObject reply = new JSONObject();
		reply.put("type", 3);
		reply.put("fileName", "reply.amr");
		reply.put("fileData", Base64.encodeToString(voice, Base64.NO_WRAP));
		reply.put("timeLen", 4);
		reply.put("timeSend", "2026-12-12 10:00:00");
		// The reply carries a length of 4 seconds, which shows as 4''.
		broker.send(me(), reply);
		waitForScreen(chat, "4''");
		// Received voices are saved under the voices folder as "m" plus the user id plus the
		// broker id, with the sent file name.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Config.VOICES_FOLDER + "m" + me() + "201/reply.amr"), new ShadowMediaPlayer.MediaInfo(4000, 0));
		layout(chat);
		ViewGroup rows = (ViewGroup) chat.findViewById(R.id.chat_content_lv);
		// The broker's reply is the last row; the backward loop ends on the earliest row that has
		// the user's own voice animation.
		View mine = null, theirs = rows.getChildAt(rows.getChildCount() - 1);
		for (int i = rows.getChildCount() - 1; i >= 0; i--)
			if (rows.getChildAt(i).findViewById(R.id.chat_from_voice_anim) != null)
				mine = rows.getChildAt(i);
		// Playing the reply must hide the animation of the user's own voice and show the reply's.
		theirs.findViewById(R.id.chat_to_warp_view).performClick();
		assertEquals(View.GONE, mine.findViewById(R.id.chat_from_voice_anim).getVisibility());
		assertEquals(View.VISIBLE, theirs.findViewById(R.id.chat_to_voice_anim).getVisibility());
	}

	/** The device's media provider, as far as a camera request of an old app needs it: a scanned file keeps its path. */
	public static class Media extends android.content.ContentProvider {
		@Override
		public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
			android.os.Bundle out = new android.os.Bundle();
			// For any method, returns the given path as a file Uri under EXTRA_STREAM.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		public boolean onCreate() {
			return true;
		}

		public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The other provider operations do nothing and return empty values.
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, android.content.ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void picturesAndLocationsAreSent() throws Exception {
		ChatActivity chat = chatWithBroker();
		// The gallery pick is a copy of a test image in the app's cache.
		File picture = new File(app().getCacheDir(), "room.png");
		Files.copy(new File("stubs/data/images/house.png").toPath(), picture.toPath());
		chat.findViewById(R.id.more_btn).performClick();
		// The take_photo button opens the gallery, and select_photo below opens the camera, as the
		// action checks show.
		chat.findViewById(R.id.take_photo).performClick();
		Intent gallery = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// Returning the file Uri sends the picture at once as type 2, with its bytes in Base64.
		shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		JSONObject image = broker.receive();
		assertEquals(2, image.getIntValue("type"));
		assertTrue(Arrays.equals(Files.readAllBytes(picture.toPath()), Base64.decode(image.getString("fileData"), Base64.DEFAULT)));
		layout(chat);
		// Tapping the sent picture opens the photo screen with its local path.
		chat.findViewById(R.id.chat_from_warp_view).performClick();
		assertEquals(picture.getPath(), next(chat, ShowPhotoActivity.class).getIntent().getStringExtra("locFilePath"));

		// Registers the provider above under the MediaStore authority before the camera request.
		org.robolectric.Robolectric.setupContentProvider(Media.class, android.provider.MediaStore.AUTHORITY);
		chat.findViewById(R.id.select_photo).performClick();
		Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		byte[] photo = new byte[3 << 20]; // a camera-sized photo, written where the app asked
		// 3 << 20 is 3,145,728 bytes; the seeded Random(1) makes the content repeatable, and it
		// must arrive byte for byte.
		new java.util.Random(1).nextBytes(photo);
		Files.write(new File(((Uri) camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), photo);
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
		assertTrue(Arrays.equals(photo, Base64.decode(broker.receive().getString("fileData"), Base64.DEFAULT)));

		chat.findViewById(R.id.select_location).performClick();
		// After queued work runs, the location goes out as type 4 with the geocoded street and the
		// latitude.
		shadowOf(Looper.getMainLooper()).idle();
		JSONObject location = broker.receive();
		assertEquals(4, location.getIntValue("type"));
		assertEquals("成都市锦江区红星路", location.getString("content"));
		assertEquals("30.645", location.getString("location_x"));
	}

	@Test
	public void repliesShowInTheChatAndElsewhereNotifyAndListAsConversations() throws Exception {
		ChatActivity chat = chatWithBroker();
		JSONObject reply = new JSONObject();
		// A text reply from the broker must show in the open chat.
		reply.put("type", 1);
		reply.put("content", "您好，房子还在");
		reply.put("timeSend", "2026-12-12 10:00:00");
		broker.send(me(), reply);
		waitForScreen(chat, "您好，房子还在");

		// The right title button opens the conversation list, which first shows one row for this
		// broker.
		chat.findViewById(R.id.btn_right).performClick();
		IMActivity im = next(chat, IMActivity.class);
		ListView conversations = (ListView) im.findViewById(R.id.lv_im);
		waitForRows(conversations, 1);
		waitForScreen(im, "王明");
		assertTrue(screen(im).contains("您好，房子还在"));

		// A second broker sends a picture while the conversation list is open, so the app posts a
		// notification.
		Broker other = new Broker("202");
		JSONObject picture = new JSONObject();
		picture.put("type", 2);
		picture.put("content", "[图片]");
		picture.put("fileName", "room.png");
		picture.put("fileData", Base64.encodeToString(Files.readAllBytes(new File("stubs/data/images/house.png").toPath()), Base64.NO_WRAP));
		picture.put("timeSend", "2026-12-12 11:00:00");
		other.send(me(), picture);
		other.close();
		final NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(notifications).getNotification(0) != null;
			}
		});
		Notification notification = shadowOf(notifications).getNotification(0);
		// The notification's intent is flagged as coming from a notification.
		Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals("notification", opened.getStringExtra("flag"));
		// Both conversations are now listed, and the picture is saved under the images folder as
		// "m" plus the user id plus the broker id.
		waitForRows(conversations, 2);
		assertTrue(new File(Config.IMAGES_FOLDER + "m" + me() + "202/room.png").isFile());

		// swipe the newest conversation (202) to show its delete button
		layout(im);
		// The newest conversation is the first child.
		View row = conversations.getChildAt(0);
		long t = SystemClock.uptimeMillis();
		// A leftward swipe from x 400 to x 10 within 50 ms exposes the row's delete button.
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 10, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		row.findViewById(R.id.del).performClick();
		waitForRows(conversations, 1);
		assertTrue(screen(im).contains("王明"));
		// Deleting the conversation also removes that broker's image folder.
		assertTrue(!new File(Config.IMAGES_FOLDER + "m" + me() + "202").exists());
	}
}
