/*
 * Shows the logged-in user's chat conversations, one row per peer, built from per-peer message
 * tables in the local chat database. initChat starts the chat service if it is not connected, does
 * the first load and registers this activity for session events. New messages, sends with action
 * 1, read-state changes and later resumes all rerun the same load. Each load fills temp, sorts it
 * newest first and posts to the handler, whose handleMessage copies temp into messageData, the
 * list the adapter holds, or shows an empty-state toast. With flag "group" and a message id, only
 * tables linked to that id are listed, and a header shows the passed text.
 */
package com.evdarex.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.chat.app.MyApp;
import com.chat.chat.AuthStateChangeListener;
import com.chat.chat.MessageListener;
import com.chat.chat.MessageStateListener;
import com.chat.constants.ChatAppContext;
import com.chat.db.DBOperator;
import com.chat.model.MChatMessage;
import com.chat.model.PersonChatMessage;
import com.chat.service.CoreService;
import com.chat.service.XmppServerManager;
import com.chat.service.XmppSessionManager;
import com.chat.util.SoundManager;
import com.evdarex.R;
import com.evdarex.activity.adapter.ChatListAdapter;
import com.evdarex.util.SharedPreferencesInfo;
import com.evdarex.util.UIData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class IMActivity extends BaseActivity implements
		MessageStateListener, AuthStateChangeListener, MessageListener,
		ChatListAdapter.ChatMessageListener, Handler.Callback

{

	private Button btn_back;
	private TextView tv_title;
	private TextView tv_groupMsg;
	private ListView lv_im;
	/**
	 * Backing list handed to the adapter in initView; handleMessage only refills it in place, so
	 * the adapter keeps seeing the same list object.
	 */
	private ArrayList<PersonChatMessage> messageData = new ArrayList<PersonChatMessage>();
	private ChatListAdapter adapter = null;
	private Handler handler;
	private String userid = "";
	PersonChatMessage item = null;
	/**
	 * Result of the latest database load; each load replaces it, and handleMessage case 0 reads
	 * it.
	 */
	private ArrayList<PersonChatMessage> temp;
	private XmppSessionManager sessionManager;
	private MyApp mApp;
	ProgressDialog pd;
	/**
	 * True between onPause and onResume; while it is true, the empty-state toast is not shown.
	 */
	private boolean pause = false;
	private SharedPreferences sp;
	/**
	 * Taken from the launching intent: "group" filters by message id, and "notification" makes
	 * leaving the screen open MainActivity; null acts like neither.
	 */
	private String flag = "";
	private String groupMsgId = "";
	private String groupMsg = "";
	/**
	 * Stays true until the first onPause, so the first onResume does not repeat the load initChat
	 * already did.
	 */
	private boolean isFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_im_layout);
		initView();
		registerListener();
		initChat();
	}

	private void initView() {
		mApp = (MyApp) getApplication();
		sp = this.getSharedPreferences(SharedPreferencesInfo.SPNAME,
				Context.MODE_PRIVATE);
		btn_back = (Button) findViewById(R.id.btn_back);
		lv_im = (ListView) findViewById(R.id.lv_im);
		tv_title = (TextView) findViewById(R.id.tv_header_title);
		tv_groupMsg = (TextView) findViewById(R.id.tv_groupmsg);
		flag = getIntent().getStringExtra("flag");
		groupMsgId = getIntent().getStringExtra("msgid");
		if (null != flag && flag.equals("group")) {
			tv_title.setText("找房记录");
			groupMsg = getIntent().getStringExtra("msg");
			tv_groupMsg.setText(groupMsg);
			tv_groupMsg.setVisibility(View.VISIBLE);
		} else {
			tv_groupMsg.setVisibility(View.GONE);
			tv_title.setText("即时通讯");
		}
		pd = new ProgressDialog(this);
		pd.setIndeterminateDrawable(getResources().getDrawable(
				R.anim.progress_round));
		// Created before initChat runs, because initChat shows pd and every load posts to this
		// handler.
		handler = new Handler(this);
		// The adapter gets messageData itself, so in-place changes followed by
		// notifyDataSetChanged refresh the rows.
		adapter = new ChatListAdapter(this, mApp, messageData);
		adapter.setChatMessageListener(this);
		lv_im.setAdapter(adapter);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// With flag "notification", MainActivity is started before this screen finishes;
			// returning true consumes the back key so the default handling does not also run.
			if (flag != null && flag.equals("notification")) {
				Intent intent = new Intent(IMActivity.this, MainActivity.class);
				startActivity(intent);
			}
			this.finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void registerListener() {
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (flag != null && flag.equals("notification")) {
					Intent intent = new Intent(IMActivity.this,
							MainActivity.class);
					startActivity(intent);
				}
				IMActivity.this.finish();
			}
		});
	}

	private void initChat() {

		// The service is started only when not connected; the session manager below is fetched in
		// either case.
		if (!XmppServerManager.isConnenct()) {
			Log.i("startService", "startService");

			Intent i = new Intent(this, CoreService.class);

			startService(i);

		}


		// The database and cache must be set up before the load, which reads ChatAppContext.db.
		ChatAppContext.initDB(this);
		ChatAppContext.createCache();
		// userid must be read before loading: an empty id matches no table, so the load ends in
		// the empty-state message.
		userid = sp.getString(SharedPreferencesInfo.USERID, "");
		// handleMessage dismisses this dialog in both outcomes.
		pd.show();
		if (flag != null && flag.equals("group") && groupMsgId != null
				&& !groupMsgId.equals("")) {
			getDataFromDB(groupMsgId);
		} else {
			getDataFromDB();
		}

		sessionManager = XmppServerManager.getInstance(this)
				.getSessionManager();
		// The three listeners added here are removed in onDestroy.
		sessionManager.addAuthStateChangeListener(this);
		sessionManager.addMessageListener(this);
		sessionManager.addMessageReadStateListener(this);

	}

	/**
	 * Builds one row per conversation table of the logged-in user. A table name is one character,
	 * the user id, then the peer id. With userid "42", the table "m42100" passes the check because
	 * indexOf returns 1, and it yields peer id "100".
	 */
	private void getDataFromDB() {
		PersonChatMessage item = null;
		temp = new ArrayList<PersonChatMessage>();
		ArrayList<String> tableArray = DBOperator.getTableArray(ChatAppContext.db);
		for (int i = 0; i < tableArray.size(); i++) {
			String tableName = tableArray.get(i);
			if (userid != null && userid.length() > 0
					&& tableName.indexOf(userid) == "m".length()) {

				List<MChatMessage> chatMessageList = DBOperator
						.getUnReadChatMessages(ChatAppContext.db, tableName);

				// With unread messages, the row shows their count and the last one in the returned
				// list. Otherwise it shows the last stored message with a count of zero, and a
				// table with neither is skipped.
				if (chatMessageList.size() > 0) {
					item = new PersonChatMessage();
					item.unReadNum = chatMessageList.size();
					item.chatMessage = chatMessageList.get(chatMessageList
							.size() - 1);
				} else {
					MChatMessage chatItem = DBOperator.getLastChatMessages(ChatAppContext.db,
							tableName);
					if (chatItem != null) {
						item = new PersonChatMessage();
						item.unReadNum = 0;
						item.chatMessage = chatItem;
					} else {
						item = null;
					}
				}
				if (item != null) {
					String toUserId = tableName
							.substring(userid.length() + "m".length());
					item.toUserId = toUserId;
					item.loginUserId = userid;
					// Avatar address is the shared base URL plus the peer id plus ".jpg".
					item.headUrl = UIData.url + toUserId+".jpg";
					temp.add(item);
				}

			}
		}

		// Newest first: the arguments are swapped so that a later timeSend sorts earlier.
		Collections.sort(temp, new Comparator<PersonChatMessage>() {
			@Override
			public int compare(PersonChatMessage b1, PersonChatMessage b2) {
				return b2.chatMessage.timeSend
						.compareTo(b1.chatMessage.timeSend);
			}
		});
		System.out.println("-----size----" + temp.size());
		// Message 1 is sent only when both the new result and the shown list are empty; if rows
		// were shown and none match now, message 0 clears them.
		if (temp.size() <= 0 && messageData.size() <= 0) {
			handler.sendEmptyMessage(1);
		} else {
			handler.sendEmptyMessage(0);
		}

	}

	/**
	 * Works like the other load, but keeps only tables for which getGroupChatMessagesId reports
	 * the given message id, and marks each row with the group flag.
	 */
	private void getDataFromDB(String msgid) {
		PersonChatMessage item = null;
		temp = new ArrayList<PersonChatMessage>();
		ArrayList<String> tableArray = DBOperator.getTableArray(ChatAppContext.db);
		for (int i = 0; i < tableArray.size(); i++) {
			String tableName = tableArray.get(i);
			if (userid != null && userid.length() > 0
					&& tableName.indexOf(userid) == "m".length()
					&& DBOperator.getGroupChatMessagesId(ChatAppContext.db, tableName, msgid)) {

				List<MChatMessage> chatMessageList = DBOperator
						.getUnReadChatMessages(ChatAppContext.db, tableName);

				if (chatMessageList.size() > 0) {
					item = new PersonChatMessage();
					item.unReadNum = chatMessageList.size();
					item.chatMessage = chatMessageList.get(chatMessageList
							.size() - 1);
				} else {
					MChatMessage chatItem = DBOperator.getLastChatMessages(ChatAppContext.db,
							tableName);
					if (chatItem != null) {
						item = new PersonChatMessage();
						item.unReadNum = 0;
						item.chatMessage = chatItem;
					} else {
						item = null;
					}
				}
				if (item != null) {
					String toUserId = tableName
							.substring(userid.length() + "m".length());
					item.toUserId = toUserId;
					item.loginUserId = userid;
					item.headUrl = UIData.url + toUserId+".jpg";
					if (flag != null && flag.equals("group")) {
						item.group = flag;
					}
					temp.add(item);
				}

			}
		}

		Collections.sort(temp, new Comparator<PersonChatMessage>() {
			@Override
			public int compare(PersonChatMessage b1, PersonChatMessage b2) {
				return b2.chatMessage.timeSend
						.compareTo(b1.chatMessage.timeSend);
			}
		});
		if (temp.size() <= 0 && messageData.size() <= 0) {
			handler.sendEmptyMessage(1);
		} else {
			handler.sendEmptyMessage(0);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		pause = false;
		// Reloads only while logged in and never on the first resume after creation.
		if (UIData.isLogin) {
			if (!isFirst) {
				if (flag != null && flag.equals("group") && groupMsgId != null
						&& !groupMsgId.equals("")) {
					getDataFromDB(groupMsgId);
				} else {
					getDataFromDB();
				}
			}

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		pause = true;
		isFirst = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// sessionManager is assigned in initChat, so these removals depend on initChat having run
		// in onCreate.
		sessionManager.removeMessageListener(this);
		sessionManager.removeAuthStateChangeListener(this);
		sessionManager.removeMessageReadStateListener(this);
	}

	@Override
	public boolean onNewMessage(MChatMessage message) {

		// Plays a sound and then reloads the whole list instead of updating one row.
		SoundManager.getInstance(this).playVoiceStart(2);
		if (flag != null && flag.equals("group") && groupMsgId != null
				&& !groupMsgId.equals("")) {
			getDataFromDB(groupMsgId);
		} else {
			getDataFromDB();
		}
		return false;
	}

	@Override
	public void onAuthStateChange(int authState) {

	}

	@Override
	public void onSendMessage(int action) {
		// Only action 1 triggers a reload; other values are ignored.
		if (action == 1) {
			if (flag != null && flag.equals("group") && groupMsgId != null
					&& !groupMsgId.equals("")) {
				getDataFromDB(groupMsgId);
			} else {
				getDataFromDB();
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg) {

		switch (msg.what) {
		case 0:
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}

			if (adapter != null) {
				// Cleared and refilled in place so the adapter's list reference stays valid.
				messageData.clear();
				messageData.addAll(temp);
				adapter.notifyDataSetChanged();
			}

			break;
		case 1:
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
			// The toast appears only while the screen is in front, with different text for group
			// mode.
			if (!pause) {
				if (flag != null && flag.equals("group")) {
					Toast.makeText(getApplicationContext(), "还没有经纪人应答您！",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), "您还没有消息记录！",
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}

		// Returning true tells Handler that the message is fully handled.
		return true;
	}

	@Override
	public void messageStateChange() {
		if (flag != null && flag.equals("group") && groupMsgId != null
				&& !groupMsgId.equals("")) {
			getDataFromDB(groupMsgId);
		} else {
			getDataFromDB();
		}

	}

	@Override
	public boolean onNewGroupMessage(MChatMessage message) {
		// Group messages cause no reload here and are reported as not consumed.
		return false;
	}
}
