/*
 * Sends a "group call" message to agents and shows how far sending has got. onCreate reads the
 * request from intent extras, registers this activity with the XMPP session manager, and calls
 * sendMsg, which asks the server by coordinates or by plate for a group id and an agent count; a
 * count of zero falls back to an OBTAIN_CSC_AGENT request. Server code 10000 runs regist, which
 * registers and logs in and then calls sendMsg again. With a group id known, the text message (or
 * the voice message followed by the text) is sent at once when XMPP is connected; otherwise
 * loginIM sets first and onAuthStateChange sends after authentication. Each send stores the
 * message in the database, marks it read, and broadcasts it from sendHandler on the main thread;
 * send-state callbacks update the status views and trigger retries.
 */
package com.evdarex.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.chat.chat.AuthStateChangeListener;
import com.chat.chat.MessageListener;
import com.chat.chat.MessageSendStateListener;
import com.chat.constants.ChatAppContext;
import com.chat.db.DBOperator;
import com.chat.model.LoginResultModel;
import com.chat.model.MChatMessage;
import com.chat.service.CallBack;
import com.chat.service.CoreService;
import com.chat.service.JsonServiceImpl;
import com.chat.service.XmppServerManager;
import com.chat.service.XmppSessionManager;
import com.chat.util.Base64Util;
import com.chat.util.TimeUtils;
import com.evdarex.R;
import com.evdarex.util.SharedPreferencesInfo;
import com.evdarex.util.UIData;
import com.evdarex.util.view.NavigationBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SendGroupCallActivity extends BaseActivity implements MessageListener, MessageSendStateListener, AuthStateChangeListener{
	private TextView tv_status, tv_send_status, tv_success, tv_msg;
	/**
	 * Filled from intent extras in onCreate; msg_flag "text" or "voice" selects which messages are
	 * sent, and flag becomes the operType of the first request.
	 */
	private String msg, msg_flag, flag, plateid, path, price, msg_title, housetype;
	private int  timeLen; 
	/**
	 * Empty until a groupCall response supplies "groupId", or "cscAgent" in the fallback.
	 */
	private String groupID = "";
	private String userid = "";
	/**
	 * One id shared by every message this screen sends, used in onNewMessage to recognise the
	 * reply that belongs to this call.
	 */
	private String groupMsgId = "";
	private XmppSessionManager sessionManager;
	private SharedPreferences sharedPreferences;
	private NavigationBar navigationBar;
	private SQLiteDatabase db;
	/**
	 * Counts every send-state callback, not only failures; retries happen only while it is below
	 * 3. Example: sending (1), failed (2) triggers a retry, sending (3), failed (4) does not.
	 */
	private int times = 0;
	/**
	 * Set by loginIM so the first successful authentication sends the pending messages; cleared
	 * after that send.
	 */
	private boolean first = false;
	private boolean ispause = false;
	/**
	 * Makes only the first GetNetTimeAndSendMessageTask save to the database; voice-then-text
	 * pairs and retries reuse that one saved record.
	 */
	private boolean hassave = false;
	private int count = 0;
	
	private JsonServiceImpl jsonServiceImpl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_group_call_layout);
		navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
		navigationBar.init();
		navigationBar.setTitle("开始找房");
		
		tv_msg = (TextView) findViewById(R.id.tv_msg);
		tv_status = (TextView) findViewById(R.id.tv_status);
		tv_send_status = (TextView) findViewById(R.id.tv_send_status);
		tv_success = (TextView) findViewById(R.id.tv_success);
		msg = getIntent().getStringExtra("msg");
		msg_flag = getIntent().getStringExtra("msg_flag");
		flag = getIntent().getStringExtra("flag");
		plateid = getIntent().getStringExtra("plate_id");
		path = getIntent().getStringExtra("path");
		price = getIntent().getStringExtra("price");
		msg_title = getIntent().getStringExtra("title");
		housetype = getIntent().getStringExtra("housetype");
		timeLen = getIntent().getIntExtra("timeLen", 0);
		
		// groupID is still empty here, so the id is "m" followed by a random number scaled by 100,
		// then "m" and one scaled by 10000, then "m" and one scaled by 1000000.
		groupMsgId = "m"+groupID+Math.random()*100+"m"+groupID+Math.random()*10000+"m"+groupID+Math.random()*1000000;
		
		// msg_flag is dereferenced without a null check, so the "msg_flag" extra must be present;
		// other values leave tv_msg unchanged.
		if(msg_flag.equals("text")){
			tv_msg.setText(msg);
			tv_msg.setVisibility(View.VISIBLE);
		}else if(msg_flag.equals("voice")){
			tv_msg.setText(msg);
			tv_msg.setVisibility(View.VISIBLE);
		}
		
		tv_status.setText("已发送给0位经纪人");
		tv_send_status.setVisibility(View.VISIBLE);
		
		db = ChatAppContext.GetDB(this);
		sharedPreferences = this.getSharedPreferences(SharedPreferencesInfo.SPNAME, Context.MODE_PRIVATE);
		sessionManager = XmppServerManager.getInstance(this).getSessionManager();
        // Each of the three listeners added here is removed in onDestroy.
        sessionManager.addAuthStateChangeListener(this);
        sessionManager.addMessageListener(this);
        sessionManager.addSendStateListener(this);
        
        jsonServiceImpl = new JsonServiceImpl(this);
		
        sendMsg();
	}
	
	
	/**
	 * On code 1 with a LoginResultModel the nickname, user id and XMPP password are saved, the
	 * user is marked logged in, and the call request is repeated; any other outcome only shows a
	 * connection error.
	 */
	private void regist() {
		tv_send_status.setText("正在连接服务器...");
    	jsonServiceImpl.userRegistAndLogin(new CallBack() {
			public void receive(int code, Object data) {
				if (code == 1 && data instanceof LoginResultModel) {
					LoginResultModel loginResultModel = (LoginResultModel)data;
					SharedPreferences.Editor editor = sp.edit();
					editor.putString(SharedPreferencesInfo.USERNAME, loginResultModel.getNickname());
					editor.putString(SharedPreferencesInfo.USERID, loginResultModel.getUserId());
					editor.putString(SharedPreferencesInfo.XMPPPASSWORD, loginResultModel.getXmppPwd());
					editor.commit();
					UIData.isLogin = true;
					sendMsg();
				} else {
					tv_send_status.setText("无法连接聊天服务器！");
				}
			}
		});		
	}
	
	
	private void sendMsg(){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("operType", flag));
		// A flag other than BY_LNG_LAT or BY_PLATE sends operType alone, without callMsg.
		if(flag.equals("BY_LNG_LAT")){
			params.add(new BasicNameValuePair("slng", String.valueOf(UIData.lng)));
			params.add(new BasicNameValuePair("slat", String.valueOf(UIData.lat)));
			params.add(new BasicNameValuePair("callMsg", msg));
		}else if(flag.equals("BY_PLATE")){
			params.add(new BasicNameValuePair("plateId", plateid));
			params.add(new BasicNameValuePair("callMsg", msg));
		}
		
		tv_send_status.setText("正在发送...");
		jsonServiceImpl.groupCall(params, new CallBack(){
			public void receive(int code, Object data) {
				
				// 10000 leads to registration and a resend, -1 is ignored, and any other code is
				// handled as success with a JSONObject in data.
				if(code == 10000){
					regist();
				}else if(code != -1){
					JSONObject object = (JSONObject)data;
					
					// 发送成功
					groupID = object.optString("groupId");
					count = object.optInt("userCount");
					// In the fallback the displayed count is fixed at 10 and the customer-service
					// agent id is used as the group id.
					if(count == 0){  //若附近无经纪人，从客服来请求数据 
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("operType", "OBTAIN_CSC_AGENT"));
						jsonServiceImpl.groupCall(params, new CallBack() {
							
							@Override
							public void receive(int code, Object data) {
								if(code != -1 && code != 10000){
									JSONObject object = (JSONObject)data;
									count = 10;
									groupID = object.optString("cscAgent");
									tv_status.setText("正在发送给"+ count + "位经纪人");
									if(XmppServerManager.isConnenct()){
										if(msg_flag.equals("text")){
											sendGroupCallText();
										}else if(msg_flag.equals("voice")){
											sendGroupCallVoice();
											
											sendGroupCallText();
										}
									}else{
										loginIM();
									}
								}
							}
						});	
					}else{
						tv_status.setText("正在发送给"+ count + "位经纪人");
						if(XmppServerManager.isConnenct()){
							if(msg_flag.equals("text")){
								sendGroupCallText();
							}else if(msg_flag.equals("voice")){
								// Voice sends two messages: the recording first, then the text in
								// msg.
								sendGroupCallVoice();
								
								sendGroupCallText();
							}
						}else{
							// Sending waits for onAuthStateChange because loginIM sets first.
							loginIM();
						}
					}
				}
			}
		});	
	}
	
	/**
	 * A live connection is dropped before canReConnect, otherwise CoreService is started first.
	 */
	private void loginIM(){
		first = true;
		//登录IM
		if(XmppServerManager.isConnenct()){
			XmppServerManager.disConnection();
		}else{
			Log.i("startService", "startService");
			Intent service = new Intent(SendGroupCallActivity.this, CoreService.class);
			startService(service);
		}
		XmppServerManager.canReConnect();
	}
	
	private void sendGroupCallText() {
		userid = sharedPreferences.getString(SharedPreferencesInfo.USERID, "");
		String fromUserName = sharedPreferences.getString(SharedPreferencesInfo.USERNAME, "");
		String time_send = TimeUtils.getCurrentTime();
		
		MChatMessage message = new MChatMessage();
		message.type = MChatMessage.CHAT_MESSAGE_TYPE_TEXT;				//C2C、C2G文本消息
		message.content = msg;			//文本消息内容
		message.fromUserId = userid;	//消息发送者
		message.fromUserName = fromUserName;	
		// The receiver is set to the sender's own id; groupId is what ties the message to this
		// call.
		message.toUserId = userid;		//消息接受者
		message.groupId = groupID;		//发送消息的所属组
		message.groupMsgId = groupMsgId; 
		
		message.price = price;
		message.title = msg_title;
		message.houseType = housetype;
		
		message.timeSend = time_send; //消息发送时间(待更新)
	
		new GetNetTimeAndSendMessageTask(message).start();
	}
	
	private void sendGroupCallVoice() {
		userid = sharedPreferences.getString(SharedPreferencesInfo.USERID, "");
		String fromUserName = sharedPreferences.getString(SharedPreferencesInfo.USERNAME, "");
		String time_send = TimeUtils.getCurrentTime();
		
		// File.length() is 0 for a missing file, in which case the voice message is sent without
		// name, size or data.
		File file = new File(path);
		long length = file.length();
		
		MChatMessage message = new MChatMessage();
		
		message.type = MChatMessage.CHAT_MESSAGE_TYPE_VOICE;						//C2G语音消息
		message.content = "[语音]";				//增加语音消息中文本框显示内容
		message.fromUserId = userid;			//消息发送者
		message.fromUserName = fromUserName; 	//语音消息发送者昵称
		message.toUserId = userid;				//消息接受者
		message.groupId = groupID;				//发送消息的所属组
		message.groupMsgId = groupMsgId; 

		
		message.price = price;
		message.title = msg_title;
		message.houseType = housetype;
		
		message.timeSend = time_send;			//消息发送时间(待更新)
		message.timeLen = timeLen;
		
		if(length > 0){
			// The name keeps its leading separator: "/a/b/rec.amr" gives "/rec.amr".
			message.fileName = path.substring(path.lastIndexOf(File.separator)); //语音文件文件名
			message.fileSize = (int)file.length();									//语音文件数据长度
			try {
				// An encoding failure is only printed and leaves fileData unset, but the message
				// is still sent.
				message.fileData = Base64Util.encode(path);						//语音文件数据base64编码字符串
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		new GetNetTimeAndSendMessageTask(message).start();
	}
	
	@Override
	public boolean onNewMessage(MChatMessage chatMessageEntity) {
		// Ignored while the activity is paused; returning false leaves the message for other
		// listeners to handle as well.
		if(!ispause && groupMsgId != null && !groupMsgId.equals("")){
			if(chatMessageEntity.groupMsgId.equals(groupMsgId)){
				Intent intent = new Intent(this, IMActivity.class);
				intent.putExtra("flag", "group");
				intent.putExtra("msg", msg);
				intent.putExtra("msgid", groupMsgId);
				startActivity(intent);
			}
		}
		return false;
	}
	
	@Override
	public boolean onNewGroupMessage(MChatMessage chatMessageEntity) {
		return false;
	}
	
	/**
	 * Marking the sender's own group message read keeps it from counting as unread in the session
	 * list.
	 */
	public void insertMessage(MChatMessage messageEntity) {	
		//将消息标记为已读
		DBOperator.markGroupMessageRead(db, userid, groupID, (int) messageEntity.msg_id);
		 //修改消息会话表内的未读数
		sessionManager.notifyMessageStateChange();
	}

	
	private class GetNetTimeAndSendMessageTask {

		private MChatMessage msg = null;

		public GetNetTimeAndSendMessageTask(MChatMessage accompanyChatMessageEntity) {
			this.msg = accompanyChatMessageEntity;
		}

		public void start() {
			//先保存一次
			if(!hassave){
				DBOperator.saveNewGroupChatMessage(db, userid, msg);
				hassave = true;
			}
			insertMessage(msg);
			
			new Thread(new Runnable() {
				@Override
				public void run() {
					long time_stamp = 0;
					if(time_stamp > 0){
						msg.timeSend = TimeUtils.getCurrentTime(time_stamp);
						DBOperator.updateGroupMessageSendTime(db, userid, groupID, (int) msg.msg_id, msg.timeSend);
					}
					
					// The message travels as a Serializable in a Bundle to sendHandler, so the
					// broadcast runs on the main thread rather than on this worker thread.
					Message message = new Message();
					Bundle bld = new Bundle();
					bld.putSerializable("msg", msg);
					message.setData(bld);
					sendHandler.sendMessage(message);
				}
			}).start();
		}

	}
	
	 @SuppressLint("HandlerLeak")
	 private Handler sendHandler= new Handler() {
		 @Override
	        public void handleMessage(Message msg) {
			 super.handleMessage(msg);
			 Bundle bld = msg.getData();
			 if(bld!=null){
				 MChatMessage chatMessage = (MChatMessage) bld.getSerializable("msg");
				 if(chatMessage != null){
					 	// Sent with the current groupID field, which is whatever the latest
					 	// groupCall response set.
					 	sessionManager.sendBroadCast(groupID,(int)chatMessage.msg_id, chatMessage);
				 }
			 }
		 }
	 };
	 
	 @Override
	public void onAuthStateChange(int authState) {
		 // Only reacts after loginIM set first, so later reconnections do not resend.
		 if(first && authState == AUTH_STATE_SUCCESS){
			if(msg_flag.equals("text")){
				sendGroupCallText();
			}else if(msg_flag.equals("voice")){ 
				sendGroupCallVoice();
				sendGroupCallText();
			}
			first = false;
		 }
	}
	

	@Override
	public void onMessageStateChange(int messageState, int msg_id) {
		times ++;
		if(messageState == MESSAGE_SEND_SUC){
			tv_success.setVisibility(View.VISIBLE);
			tv_send_status.setVisibility(View.GONE);
			tv_status.setText("已推送给"+count+"位经纪人");
		}else if(messageState == MESSAGE_SEND_ING){
			tv_send_status.setVisibility(View.VISIBLE);
			tv_success.setVisibility(View.GONE);
			tv_send_status.setText("正在发送...");
		}else if(messageState == MESSAGE_SEND_NOT){
			tv_send_status.setVisibility(View.VISIBLE);
			tv_send_status.setText("发送失败...");
			tv_success.setVisibility(View.GONE);
			// Resends the full text or voice-plus-text set while fewer than three state callbacks
			// have arrived in total.
			if(times < 3){
				if(msg_flag.equals("text")){
					sendGroupCallText();
				}else if(msg_flag.equals("voice")){ 
					sendGroupCallVoice();
					sendGroupCallText();
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		ispause = false;
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		ispause = true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Without this the session manager would keep calling back into a destroyed activity.
		sessionManager.removeAuthStateChangeListener(this);
		sessionManager.removeMessageListener(this);
		sessionManager.removeSendStateListener(this);
	}
	
}
