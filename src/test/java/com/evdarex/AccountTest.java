/*
 * Robolectric tests of the account tab. A new mobile number signs up, then fails and succeeds at
 * login, and the main screen's button and chat connection follow the login and logout. Feedback is
 * checked locally before the replacement server stores it, and the about and activity pages show
 * their content. Each test drives the screens through the shared helpers.
 */
package com.evdarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.chat.service.XmppServerManager;
import com.evdarex.ui.AboutUsActivity;
import com.evdarex.ui.FindPasswordActivity;
import com.evdarex.ui.LoginActivity;
import com.evdarex.ui.MainActivity;
import com.evdarex.ui.NewActivity;
import com.evdarex.ui.RegistActivity;
import com.evdarex.ui.SuggestActivity;
import com.evdarex.util.SharedPreferencesInfo;
import com.evdarex.util.UIData;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import servers.ChatServer;

/**
 * The "my" tab: signing up, in and out, feedback, the about page and the recent activity.
 */
public class AccountTest extends AppTest {

	/**
	 * Opens the home screen, then taps the tab bar's child at index 3, the fourth tab, which holds
	 * the account page.
	 */
	static MainActivity my() throws Exception {
		MainActivity main = home();
		((ViewGroup) main.findViewById(R.id.tab)).getChildAt(3).performClick();
		return main;
	}

	/**
	 * Polls through the shared wait loop until the newest toast has exactly this text; used where
	 * the answer comes back from the server.
	 */
	static void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void aMobileSignUpLogsInAndOutAndTheChatFollows() throws Exception {
		MainActivity main = my();
		Button account = (Button) main.findViewById(R.id.btn_logout);
		assertEquals("登录", account.getText().toString());
		account.performClick();
		// The login screen is started for a result, and its request intent is kept so the result
		// can be handed back to main further down.
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		// Also takes the same start off the plain started-activity queue, so a later next(main,
		// ...) does not see the login screen again.
		shadowOf(main).getNextStartedActivity();
		LoginActivity login = start(LoginActivity.class, request);
		login.findViewById(R.id.btn_login).performClick();
		// With both fields empty the check fails before any request, so the toast is already there
		// without waiting.
		assertEquals("用户名或密码为空！", ShadowToast.getTextOfLatestToast());

		Button signUp = (Button) login.findViewById(R.id.btn_clear);
		assertEquals("注册", signUp.getText().toString());
		signUp.performClick();
		RegistActivity regist = next(login, RegistActivity.class);
		// "139" plus the first eight digits of nanoTime gives an eleven-digit number that changes
		// from run to run, so each run registers a fresh number.
		String mobile = "139" + String.valueOf(System.nanoTime()).substring(0, 8);
		type(regist, R.id.et_username, mobile);
		type(regist, R.id.et_password, "qing 9#8");
		type(regist, R.id.et_password_again, "qing 9#8");
		regist.findViewById(R.id.btn_regist).performClick();
		waitForToast("注册成功");

		// The login screen stays open under registration, so the same instance gets the
		// credentials.
		type(login, R.id.et_username, mobile);
		type(login, R.id.et_password, "wrong");
		login.findViewById(R.id.btn_login).performClick();
		waitForToast("用户名或密码错误");
		type(login, R.id.et_password, "qing 9#8");
		login.findViewById(R.id.btn_login).performClick();
		waitForToast("登陆成功");
		// RESULT_OK is what lets main change its button text once the result is handed back below.
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		SharedPreferences sp = app().getSharedPreferences(SharedPreferencesInfo.SPNAME, Context.MODE_PRIVATE);
		assertTrue(sp.getBoolean(SharedPreferencesInfo.ISLOGIN, false));
		assertTrue(UIData.isLogin);

		// Hands the login result to main, using the request kept above.
		shadowOf(main).receiveResult(request, Activity.RESULT_OK, null);
		assertEquals("退出登录", account.getText().toString());
		startService();
		waitForSignIn();
		// The connection's user must be the stored user id at the XMPP host with the Smack
		// resource, joined in the usual JID form.
		assertEquals(sp.getString(SharedPreferencesInfo.USERID, null) + "@" + ChatServer.XMPP_HOST + "/Smack",
				XmppServerManager.getInstance(app()).getXmppConnection().getUser());

		// The same button now logs out, clearing the login flag, the stored id and the chat
		// connection, and the text goes back to the login label.
		account.performClick();
		assertFalse(UIData.isLogin);
		assertFalse(sp.contains(SharedPreferencesInfo.USERID));
		assertFalse(XmppServerManager.isConnenct());
		assertEquals("登录", account.getText().toString());
	}

	@Test
	public void findPasswordSwitchesBetweenPhoneAndEmail() throws Exception {
		// Started directly with an empty intent, since this check needs no home screen.
		LoginActivity login = start(LoginActivity.class, new Intent());
		login.findViewById(R.id.find_pwd).performClick();
		FindPasswordActivity find = next(login, FindPasswordActivity.class);
		EditText name = (EditText) find.findViewById(R.id.et_username);
		assertEquals("手机号", name.getHint().toString());
		// Choosing the email option changes the hint of the same field rather than swapping the
		// field.
		find.findViewById(R.id.rb_email_reg).performClick();
		assertEquals("邮箱", name.getHint().toString());
	}

	@Test
	public void feedbackNeedsTenCharactersAndAContact() throws Exception {
		MainActivity main = my();
		main.findViewById(R.id.btn_suggest).performClick();
		final SuggestActivity suggest = next(main, SuggestActivity.class);
		// Three characters are under the ten-character minimum, so sending is refused before any
		// request.
		type(suggest, R.id.et_content, "太短了");
		suggest.findViewById(R.id.btn_send).performClick();
		assertEquals("意见字数不少于10个汉字！", ShadowToast.getTextOfLatestToast());
		// The content is long enough now, but the contact field is still empty, which gives the
		// second local error.
		type(suggest, R.id.et_content, "希望地图找房能显示地铁站的位置");
		suggest.findViewById(R.id.btn_send).performClick();
		assertEquals("联系方式不能为空！", ShadowToast.getTextOfLatestToast());
		type(suggest, R.id.et_my_contact, "13900000000");
		suggest.findViewById(R.id.btn_send).performClick();
		// A successful submit finishes the screen, and the last feedback the server stored carries
		// this content.
		waitForToast("提交成功！");
		assertTrue(suggest.isFinishing());
		assertEquals("希望地图找房能显示地铁站的位置", ChatServer.feedback.get(ChatServer.feedback.size() - 1).getString("content"));
	}

	@Test
	public void aboutUsAndTheRecentActivityPage() throws Exception {
		MainActivity main = my();
		main.findViewById(R.id.btn_about_us).performClick();
		AboutUsActivity about = next(main, AboutUsActivity.class);
		// The screen dump is the failure message, showing every visible text if the expected name
		// is missing.
		assertTrue(screen(about), screen(about).contains("伊诚二手房"));

		main.findViewById(R.id.btn_act).performClick();
		NewActivity page = next(main, NewActivity.class);
		assertEquals("最新活动", ((TextView) page.findViewById(R.id.tv_header_title)).getText().toString());
		final WebView web = (WebView) page.findViewById(R.id.wv);
		// The web view loads in the background, so the test polls for its last loaded URL.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "http://app.chatserver.example:8080/activity/index.html".equals(shadowOf(web).getLastLoadedUrl());
			}
		});
	}
}
