package com.evdarex;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.chat.constants.ChatAppContext;
import com.chat.service.CoreService;
import com.chat.service.XmppServerManager;
import com.chat.service.XmppSessionManager;
import com.chat.util.HttpUtils;
import com.chat.util.SoundManager;
import com.evdarex.activity.net.HttpGetJson;
import com.evdarex.ui.MainActivity;
import com.evdarex.util.SharedPreferencesInfo;
import com.evdarex.util.UIData;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import servers.ChatServer;

/**
 * Shared by the tests: the replacement servers, a clean app state, and driving the screens as a
 * user would (start the activity the last screen fired, wait while the app works).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.Places.class)
public abstract class AppTest {
	/** The screens the test started, to pause one when it starts the next, as Android does. */
	static Map<Activity, ActivityController<?>> screens = new HashMap<Activity, ActivityController<?>>();

	/** The geocoder of this machine: it names the place a test put there. */
	@Implements(Geocoder.class)
	public static class Places {
		/**
		 * Static so locate can set it before any geocoder exists. It keeps its value across tests
		 * until locate is called again.
		 */
		static List<Address> here = new ArrayList<Address>();

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			// The coordinates and max are ignored, so every lookup gets the same list.
			return here;
		}
	}

	/** Puts the device at this position, in this city and at this address. */
	protected static void locate(double lat, double lng, String city, String street) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		Address address = new Address(Locale.CHINA);
		address.setLocality(city);
		address.setAddressLine(0, street);
		// Replaces the list, so every later lookup answers with this one address.
		Places.here = Arrays.asList(address);
	}

	/**
	 * Writes a private static by reflection. A misspelt name ends the test with
	 * NoSuchFieldException.
	 */
	static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** A new process: the servers up, and nothing left of the app from an earlier test. */
	@Before
	public void startServers() throws Exception {
		ChatServer.start();
		// App statics survive between tests in the same JVM, so each one that matters is reset
		// here.
		screens.clear();
		HttpGetJson.city_list.clear();
		UIData.lat = 0;
		UIData.lng = 0;
		UIData.address = "";
		// Dropping the singletons makes the app build fresh managers for this test's application.
		setStatic(XmppServerManager.class, "instance", null);
		setStatic(XmppSessionManager.class, "instance", null);
		setStatic(SoundManager.class, "instance", null);
		ChatAppContext.db = null;
		HttpUtils.Cookie = null;
	}

	@After
	public void stopChat() {
		// Closes the chat connection so it does not outlive the test.
		XmppServerManager.ExitService();
	}

	/** Starts the chat service the app asked for, as the system would. */
	protected static void startService() throws Exception {
		// A one-slot array lets the anonymous Callable hand the intent back out.
		final Intent[] service = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				service[0] = shadowOf((android.app.Application) app()).getNextStartedService();
				return service[0] != null;
			}
		});
		// Only onCreate runs, with the intent the app itself sent.
		Robolectric.buildService(CoreService.class, service[0]).create();
	}

	protected static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Saves the city as SelectCityActivity does, for tests that begin after that choice. */
	protected static void chooseCity(String id, String name) {
		// commit writes synchronously, so the values are in place before launch reads them.
		app().getSharedPreferences(SharedPreferencesInfo.SPNAME, Context.MODE_PRIVATE).edit()
				.putBoolean("isfirst", false).putString("city_id", id).putString("city", name).commit();
		UIData.city_id = id;
		UIData.city = name;
	}

	/** Starts the app as the launcher does: the manifest's MAIN/LAUNCHER activity. */
	protected static Activity launch() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
		// Takes the first match, which assumes the manifest declares a single launcher activity.
		ResolveInfo launcher = app().getPackageManager().queryIntentActivities(main, 0).get(0);
		main.setClassName(app(), launcher.activityInfo.name);
		return start(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main);
	}

	/** Starts the app with 成都 chosen before and waits for the home list. */
	protected static MainActivity home() throws Exception {
		chooseCity("1", "成都");
		// With a city already chosen, the launcher screen is expected to go straight to
		// MainActivity.
		MainActivity main = next(launch(), MainActivity.class);
		final ListView list = ((PullToRefreshListView) main.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return rows(list) > 1;
			}
		});
		return main;
	}

	/** Runs the main looper until the condition holds, while the app's threads and servers work. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// A 20 s deadline in wall time, because the servers and app threads run in real time.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			// Both steps are needed: posted work advances on the looper's clock, while network
			// replies need real time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		// One more idle, so work posted by whatever made the condition true also runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	static void waitForRows(final ListView list, final int count) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return rows(list) == count;
			}
		});
	}

	/** Waits until the chat service is connected and signed in. */
	static void waitForSignIn() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return XmppServerManager.isConnenct();
			}
		});
	}

	/** Waits for the screen to start another one and starts it as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(final Activity from, Class<T> expected) throws Exception {
		final Intent[] intent = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				intent[0] = shadowOf(from).getNextStartedActivity();
				return intent[0] != null;
			}
		});
		assertNotNull(intent[0]);
		// Reports the class actually started, to show where the flow went instead.
		if (!intent[0].getComponent().getClassName().equals(expected.getName()))
			throw new AssertionError("started " + intent[0].getComponent().getClassName());
		ActivityController<?> shown = screens.get(from);
		// Only a live screen is paused; a finishing one is left alone.
		if (shown != null && !from.isFinishing())
			shown.pause();
		return start(expected, intent[0]);
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup runs create, start, postCreate, resume and visible, so the screen is ready for
		// clicks.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		screens.put(controller.get(), controller);
		return controller.get();
	}

	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/**
	 * Drags the list as a finger would, once a refresh under way has ended, until it scrolls to its
	 * end and refreshes once.
	 */
	protected static void pull(final PullToRefreshListView list, boolean up) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !list.isRefreshing();
			}
		});
		// Starts and ends 10 px inside the list; "up" drags from the bottom to the top.
		float from = up ? list.getHeight() - 10 : 10, to = up ? 10 : list.getHeight() - 10;
		boolean refreshing = false;
		// At most 30 drags, and the loop stops once the list reports that it is refreshing.
		for (int times = 0; times < 30 && !refreshing; times++) {
			long t = SystemClock.uptimeMillis();
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, from, 0));
			for (int i = 1; i <= 10; i++)
				list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, from + (to - from) * i / 10, 0));
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 50, to, 0));
			// the reply may end the refresh while the looper runs below
			refreshing = list.isRefreshing();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	/** Lays the screen out again, as the next frame would after views were shown or hidden. */
	protected static void layout(Activity activity) {
		View decor = activity.getWindow().getDecorView();
		// Measures EXACTLY at the current size, so only the content is laid out again.
		decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
		decor.layout(decor.getLeft(), decor.getTop(), decor.getRight(), decor.getBottom());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The rows of a list, less a pull list's header and footer. */
	protected static int rows(final ListView list) throws Exception {
		// Pull lists count their header and footer in the adapter. With no adapter yet, the count
		// is 0.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The texts a user sees on the screen, one line a view. */
	protected static String screen(Activity activity) {
		StringBuilder text = new StringBuilder(activity.getClass().getSimpleName() + "\n");
		describe(activity.getWindow().getDecorView(), text);
		return text.toString();
	}

	static void describe(View view, StringBuilder text) {
		// INVISIBLE and GONE views are skipped along with all of their children.
		if (view.getVisibility() != View.VISIBLE)
			return;
		// Empty texts are skipped so blank lines do not clutter the dump.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			text.append("  ").append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				describe(((ViewGroup) view).getChildAt(i), text);
	}
}
