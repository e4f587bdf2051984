/*
 * Shows the signed-in user's group-call requests from the local chat database as a list, newest
 * first, each with how many others have answered it. onResume (when logged in) and both
 * message-listener callbacks call getData, which builds temp on a worker thread under mLock;
 * handler message 0 then copies temp into messageData on the main thread and refreshes the
 * adapter, and message 1 shows an empty-history toast. Tapping a row opens IMActivity with a
 * prebuilt request text, and the button opens GroupCallHouseActivity. The listener added in
 * onActivityCreated is removed in onDestroy.
 */
package com.evdarex.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.chat.chat.MessageListener;
import com.chat.constants.ChatAppContext;
import com.chat.db.DBOperator;
import com.chat.model.GroupChatMessage;
import com.chat.model.MChatMessage;
import com.chat.service.XmppServerManager;
import com.evdarex.R;
import com.evdarex.ui.GroupCallHouseActivity;
import com.evdarex.ui.IMActivity;
import com.evdarex.util.SharedPreferencesInfo;
import com.evdarex.util.UIData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 消息记录
 */
public class GroupCallRecordFragment extends Fragment implements Handler.Callback,
		MessageListener {
	private Button btn_groupcall;
	private ListView listView;
	private Handler handler;
	private BaseAdapter baseAdapter;
	/**
	 * Backing list the adapter reads; it is only replaced inside handleMessage, under mLock, on
	 * the handler's thread.
	 */
	private ArrayList<GroupChatMessage> messageData = new ArrayList<GroupChatMessage>();
	/**
	 * Rebuilt from scratch by each getDataFromDB run on a worker thread, then copied into
	 * messageData by handler message 0.
	 */
	private ArrayList<GroupChatMessage> temp;
	/**
	 * Guards building temp and copying it into messageData, so a copy never sees a half-built
	 * list.
	 */
	private Lock mLock = new ReentrantLock();
	/**
	 * Also read by getGroupNum to pick the tables to count; an empty value makes every count 0.
	 */
	private String userid = "";// 用户名
	private SharedPreferences sp;
	private TextView tv_title;
	private Button btn_back;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		listView = (ListView) getView().findViewById(R.id.lv_msg_record);
		btn_groupcall = (Button) getView().findViewById(R.id.begin_group_call);
		tv_title = (TextView) getView().findViewById(R.id.tv_header_title);
		btn_back = (Button) getView().findViewById(R.id.btn_back);
		
		tv_title.setText("群呼找房");
		btn_back.setVisibility(View.GONE);

		// Created in onActivityCreated on the main thread, so handleMessage and its adapter
		// updates run there even when worker threads post.
		handler = new Handler(this);
		sp = getActivity().getSharedPreferences(SharedPreferencesInfo.SPNAME,
				Context.MODE_PRIVATE);
		userid = sp.getString(SharedPreferencesInfo.USERID, "");
		// 收到新消息时重新加载
		XmppServerManager.getInstance(getActivity()).getSessionManager().addMessageListener(this);
		baseAdapter = new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// getView fills five text fields of a row, reusing convertView when the list
				// supplies one.
				GroupChatMessage data = messageData.get(position);
				if (convertView == null) {
					convertView = View.inflate(getActivity(),
							R.layout.groupcall_item, null);
				}

				TextView tv_title = (TextView) convertView
						.findViewById(R.id.textView1);
				TextView tv_content = (TextView) convertView
						.findViewById(R.id.textView2);
				TextView tv_address = (TextView) convertView
						.findViewById(R.id.textView3);
				TextView tv_distance = (TextView) convertView
						.findViewById(R.id.textView4);
				TextView tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				
				tv_title.setText(data.title);
				// An empty house type or price is shown as 不限 (no limit).
				tv_content.setText("户型："
						+ (data.housetype.equals("") ? "不限" : data.housetype));
				tv_address.setText("价格："
						+ (data.price.equals("") ? "不限" : data.price));
				// The span colours only the count, from index 2 to 2 plus its digit count; for num
				// 12 the text is 已有12人应答 and indices 2 to 4 cover "12".
				SpannableString s = new SpannableString("已有" + data.num + "人应答");
				s.setSpan(new ForegroundColorSpan(getResources().getColor(
						R.color.orange_background)), 2,
						(String.valueOf(data.num).length() + 2),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv_distance.setText(s);
				// Keeps characters 5 to 9 of timeSend as the row date, so timeSend needs at least
				// ten characters or substring throws.
				String time = data.chatMessage.timeSend.substring(5, 10);
				tv_time.setText(time);

				return convertView;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Object getItem(int position) {
				return messageData.get(position);
			}

			@Override
			public int getCount() {
				return messageData.size();
			}

		};
		listView.setAdapter(baseAdapter);

		btn_groupcall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Starting the activity needs getActivity(), which is only usable while the
				// fragment is added.
				if (isAdded()) {
					Intent intent = new Intent(getActivity(),
							GroupCallHouseActivity.class);
					startActivity(intent);
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Checks position against messageData so a tap racing a reload cannot index past
				// the list.
				if (messageData != null && messageData.size() > position
						&& isAdded()) {
					// Builds the preset request; with title A区, empty price and house type 3室 it
					// reads 我想在A区，求购一套价格不限，3室的二手房, and an empty or 不限 house type becomes 户型不限.
					String msg = "我想在"
							+ messageData.get(position).title
							+ "，求购一套"
							+ (messageData.get(position).price.equals("")
									|| messageData.get(position).price
											.equals("不限") ? "价格不限，" : messageData
									.get(position).price + "/套，")
							+ (messageData.get(position).housetype.equals("")
									|| messageData.get(position).housetype
											.equals("不限") ? "户型不限"
									: messageData.get(position).housetype)
							+ "的二手房";
					Intent i = new Intent(getActivity(), IMActivity.class);
					// IMActivity gets the flag "group", the text and the group message id as
					// extras.
					i.putExtra("flag", "group");
					i.putExtra("msg", msg);
					i.putExtra("msgid", messageData.get(position).groupMsgId);
					startActivity(i);
				}
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.group_call_message_record_layout,
				container, false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering stops the session manager from calling getData on a destroyed fragment.
		XmppServerManager.getInstance(getActivity()).getSessionManager().removeMessageListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (UIData.isLogin) {
			getData();
		}
	}

	/**
	 * 进入页面初始化聊天列表信息
	 */
	private void getData() {
		// The database queries and per-table scans in getDataFromDB run off the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				mLock.lock();
				getDataFromDB();
				mLock.unlock();

				if (temp.size() > 0 || messageData.size() > 0) {
					handler.sendEmptyMessage(0);
				}
			}
		}).start();
	}

	/**
	 * 查询
	 */
	private void getDataFromDB() {
		// Re-read on each load so a change of signed-in user picks the right rows and tables.
		userid = sp.getString(SharedPreferencesInfo.USERID, "");
		temp = new ArrayList<GroupChatMessage>();
		List<MChatMessage> chatMessageList = DBOperator.getGroupChatMessages(
				ChatAppContext.db, "mGROUP", userid);
		if (chatMessageList.size() > 0) {
			for (int i = 0; i < chatMessageList.size(); i++) {
				GroupChatMessage item = new GroupChatMessage();
				item.chatMessage = chatMessageList.get(i);
				item.groupMsgId = item.chatMessage.groupMsgId;
				item.title = item.chatMessage.title;
				item.price = item.chatMessage.price;
				item.housetype = item.chatMessage.houseType;
				// The answer count comes from a scan of every table, see getGroupNum.
				item.num = getGroupNum(item.chatMessage.groupMsgId);
				temp.add(item);
			}
		}
		// Compares timeSend strings with right before left, so the larger string sorts first.
		Collections.sort(temp, new Comparator<GroupChatMessage>() {
			@Override
			public int compare(GroupChatMessage left, GroupChatMessage right) {
				return right.chatMessage.timeSend
						.compareTo(left.chatMessage.timeSend);
			}
		});
		// Message 1 only when both the new list and the shown list are empty, which shows the
		// no-history toast.
		if (temp.size() > 0 || messageData.size() > 0) {
			handler.sendEmptyMessage(0);
		} else {
			handler.sendEmptyMessage(1);
		}

	}

	/**
	 * Counts tables whose names place userid right after the one-character prefix and that hold
	 * groupMsgId; with userid 42, m42a is checked but m142 is not, since indexOf gives 2.
	 */
	private int getGroupNum(String groupMsgId) {
		int num = 0;
		ArrayList<String> table = DBOperator.getTableArray(ChatAppContext.db);
		for (int i = 0; i < table.size(); i++) {
			String tableName = table.get(i);
			// table names are the "m" prefix followed by the user id
			if (userid != null && userid.length() > 0
					&& tableName.indexOf(userid) == "m".length()) {
				boolean flag = DBOperator.getGroupChatMessagesId(
						ChatAppContext.db, tableName, groupMsgId);
				if (flag) {
					num++;
				}
			}
		}
		return num;

	}

	@Override
	public boolean handleMessage(Message msg) {
		// Message 0 swaps the data under mLock and notifies outside it; a null baseAdapter means
		// the view was not built yet.
		switch (msg.what) {
		case 0:
			if (baseAdapter != null) {
				mLock.lock();
				messageData.clear();
				messageData.addAll(temp);
				mLock.unlock();
				baseAdapter.notifyDataSetChanged();
			}
			break;
		case 1:
			// The toast only appears while the fragment is attached and shown.
			if (isAdded() && !isHidden()) {
				Toast.makeText(getActivity().getApplicationContext(),
						"您还没有消息记录！", Toast.LENGTH_SHORT).show();
			}
			break;
		}
		return true;
	}

	@Override
	public boolean onNewMessage(MChatMessage chatMessageEntity) {
		// Any new chat or group message triggers a full reload rather than inserting that one
		// message.
		getData();
		return false;
	}

	@Override
	public boolean onNewGroupMessage(MChatMessage chatMessageEntity) {
		getData();
		return false;
	}

}
