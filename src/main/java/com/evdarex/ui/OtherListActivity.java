/*
 * Shows one of four house lists chosen by the "flag" intent extra: a community's traded houses,
 * broker reviews of one house, the browsing history, or the saved favourites. initView reads the
 * extras, sets the title and starts at most one background thread. That thread fetches JSON
 * through HttpGetJson, stores the raw text in the shared result field and posts a message whose
 * what value tells handleMessage which parser to run: 0 for traded, 1 for reviews, 2 for history
 * or favourites. handleMessage runs on the UI thread, unwraps the envelope with
 * parserResultString, fills house_list or commentArray and builds or refreshes the matching
 * adapter.
 */
package com.evdarex.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chat.db.UserEntity;
import com.chat.model.LoginResultModel;
import com.chat.service.CallBack;
import com.chat.service.CoreService;
import com.chat.service.JsonServiceImpl;
import com.chat.service.XmppServerManager;
import com.evdarex.R;
import com.evdarex.activity.adapter.DealHouseAdapter;
import com.evdarex.activity.adapter.HouseAdapter;
import com.evdarex.activity.net.HttpGetJson;
import com.evdarex.bean.HouseInfo;
import com.evdarex.util.SharedPreferencesInfo;
import com.evdarex.util.UIData;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Handler.Callback so the handler built in initView hands worker results back to
 * handleMessage on the UI thread that created it.
 */
public class OtherListActivity extends BaseActivity implements Handler.Callback{
	/**
	 * Envelope status set by parserResultString: 1 puts the server text in error_msg, 0 puts the
	 * payload in data, and any other value sets neither.
	 */
	private int code;
	private String error_msg;
	private String data;
	private Handler handler;
	/**
	 * Raw response written by the one worker thread initView started and read by handleMessage;
	 * each worker sends its message only after this write.
	 */
	private String result;
	private PullToRefreshListView listView;
	/**
	 * Created only in "comment" mode; message case 1 calls notifyDataSetChanged on it.
	 */
	private BaseAdapter commentAdapter;
	private TextView tv_title;
	private Button btn_back;
	private Button btn_clear;
	private LinearLayout ll_pb;
	
	private String cid = "";
	/**
	 * Replaced by a new list on every parse; the item click handlers and the clear button index
	 * into it.
	 */
	private List<HouseInfo>house_list;
	private DealHouseAdapter dealhouseAdapter;
	private HouseAdapter houseAdapter;
	SharedPreferences sp;
	private String history_ids;
	private String fav_ids;
	private String flag;
	private String houseid;
	private String im_content = "";
	private String name;
	/**
	 * Starts empty so the review adapter reports zero rows until the response arrives.
	 */
	private JSONArray commentArray = new JSONArray();
	private DisplayImageOptions commentOptions ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_layout);
		initView();
		registerListener();
	}

	private void initView(){
		// The handler must exist before any worker thread starts, since every worker posts to it
		// when it finishes.
		handler = new Handler(this);
		commentOptions = new DisplayImageOptions.Builder()
	    .showImageOnLoading(R.drawable.icon_head_loading)
	    .showImageForEmptyUri(R.drawable.icon_head_loading)
	    .showImageOnFail(R.drawable.icon_head_loading)
	    .cacheInMemory(true).cacheOnDisc(true)
	    .considerExifParams(true)
	    .displayer(new SimpleBitmapDisplayer()).build();
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_clear = (Button) findViewById(R.id.btn_clear);
		listView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		ll_pb = (LinearLayout) findViewById(R.id.ll_pb);
		tv_title = (TextView) findViewById(R.id.tv_header_title);
		sp = getSharedPreferences(SharedPreferencesInfo.SPNAME, 0);
		history_ids = sp.getString("history", "");
		flag = getIntent().getStringExtra("flag");
		cid = getIntent().getStringExtra("cid");
		houseid = getIntent().getStringExtra("id");
		im_content = getIntent().getStringExtra("content");
		name = getIntent().getStringExtra("name");
		// Without a flag extra the screen keeps its empty list and no fetch starts.
		if(flag != null){
			if(flag.equals("traded")){//成交
				tv_title.setText(name + "—" + "成交历史");
				// The traded-houses fetch needs the community id; the progress bar stays visible
				// until message case 0 hides it.
				if(cid != null){
					ll_pb.setVisibility(View.VISIBLE);
					DealHouseThread dht = new DealHouseThread();
					dht.start();
				}
			}else if(flag.equals("comment")){//点评
				tv_title.setText("");
				if(houseid != null){
					ll_pb.setVisibility(View.VISIBLE);
					HouseCommentThread hct = new HouseCommentThread();
					hct.start();
				}
				// The adapter reads commentArray on every call, so handleMessage only has to swap
				// the array and call notifyDataSetChanged.
				commentAdapter = new BaseAdapter() {
					
					@Override
					public View getView(int position, View view, ViewGroup arg2) {
						// optJSONObject gives null for a missing or non-object entry, in which
						// case the row is returned without being filled.
						final JSONObject json = commentArray.optJSONObject(position);
						// Reuses the recycled row when one is passed in and inflates a new one
						// only otherwise.
						if(view == null){
							view = View.inflate(OtherListActivity.this, R.layout.comment_item, null);
						}
						
						if(json != null){
							TextView tv_name = (TextView)view.findViewById(R.id.tv_broker_name);
							ImageView iv_head = (ImageView)view.findViewById(R.id.iv_head);
							ImageButton tv_phone = (ImageButton)view.findViewById(R.id.tv_phone_call);
							TextView tv_title = (TextView)view.findViewById(R.id.tv_title);
							TextView tv_content = (TextView)view.findViewById(R.id.tv_content);
							TextView tv_broker_store = (TextView)view.findViewById(R.id.tv_broker_store);
							ImageButton tv_sms = (ImageButton)view.findViewById(R.id.tv_phone_message);
							ImageButton tv_im = (ImageButton)view.findViewById(R.id.tv_im);
							tv_name.setText(json.optString("realname"));
							tv_content.setText(UIData.stripHtml(json.optString("content")));
							tv_title.setText(UIData.stripHtml(json.optString("title")));
					  	    ImageLoader.getInstance().displayImage(json.optString("photo"), iv_head, commentOptions);
							// Listeners are rebound on every bind so a recycled row acts on the
							// broker it now shows, not the one it showed before.
							tv_phone.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View arg0) {
									// ACTION_DIAL opens the dialer with the number filled in
									// rather than placing the call.
									Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+json.optString("phone"))); 
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(intent);
								}
							});
							// Opens ConditionActivity in broker-house mode with this broker's name
							// and user id.
							tv_broker_store.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View arg0) {
									Intent intent = new Intent(OtherListActivity.this, ConditionActivity.class);
									intent.putExtra("flag", "brokerhouse");//经纪人房源
									intent.putExtra("broker_name", json.optString("realname"));
									intent.putExtra("uid", json.optString("user_id"));
									startActivity(intent);
								}
							});
							tv_sms.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View arg0) {
									// Opens an SMS compose screen addressed to the broker, with
									// the house text from the "content" extra followed by a fixed
									// suffix as the body.
									Intent mIntent = new Intent(Intent.ACTION_VIEW);  
									mIntent.putExtra("address", json.optString("phone"));  
									mIntent.putExtra("sms_body",im_content+"”（DXY000031）。请尽快联系我。【房友APP】");
									mIntent.setType("vnd.android-dir/mms-sms");  
									startActivity(mIntent);
								}
							});
							tv_im.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// The progress dialog is shown before either branch; the
									// logged-in branch dismisses it after starting the chat, the
									// other at the start of the login callback.
									showDialog();
									String toUserId = String.valueOf(json.optString("user_id"));
									final UserEntity friendUser = new UserEntity(toUserId);
									friendUser.setNickName(json.optString("realname"));
									friendUser.setHead(json.optString("photo"));
									// If the app-wide login flag is already set, the chat opens at
									// once; otherwise the user is registered and logged in first.
									if (UIData.isLogin) {
										Intent intent = new Intent(OtherListActivity.this,
												ChatActivity.class);
										// The house text is passed to the chat only when the
										// intent actually supplied some.
										if(im_content != null && !im_content.equals("")){
											intent.putExtra("flag", im_content);
										}
										intent.putExtra("BROKER", friendUser);
										startActivity(intent);
										dismissDialog();
									} else {
										JsonServiceImpl jsonService = new JsonServiceImpl(
												OtherListActivity.this);
										jsonService.userRegistAndLogin(new CallBack() {

											@Override
											public void receive(int code, Object data) {
												dismissDialog();
												// Success needs both code 1 and a LoginResultModel;
												// anything else shows a toast saying the chat server
												// is unreachable.
												if (code == 1
														&& data instanceof LoginResultModel) {
													LoginResultModel loginResultModel = (LoginResultModel) data;
													// Saves nickname, user id and chat password, then
													// sets the login flag so later taps take the direct
													// branch.
													SharedPreferences.Editor editor = sp.edit();
													editor.putString(
															SharedPreferencesInfo.USERNAME,
															loginResultModel.getNickname());
													editor.putString(
															SharedPreferencesInfo.USERID,
															loginResultModel.getUserId());
													editor.putString(SharedPreferencesInfo.XMPPPASSWORD, loginResultModel.getXmppPwd());
													editor.commit();
													UIData.isLogin = true;
													loginIM();
													Intent intent = new Intent(OtherListActivity.this,
															ChatActivity.class);
													if(im_content != null && !im_content.equals("")){
														intent.putExtra("flag", im_content);
													}
													intent.putExtra("BROKER", friendUser);
													startActivity(intent);
												} else {
													Toast.makeText(
															getApplicationContext(),
															"无法连接聊天服务器！",
															Toast.LENGTH_SHORT)
															.show();
												}
											}
										});
									}
								}
							});
							
						}
						return view;
					}
					
					@Override
					public long getItemId(int position) {
						
						// The row position doubles as its id.
						return position;
					}
					
					@Override
					public Object getItem(int position) {
						
						return commentArray.opt(position);
					}
					
					@Override
					public int getCount() {
						
						return commentArray.length();
					}
				};
				
				listView.setAdapter(commentAdapter);
				
			}else if(flag.equals("househistory")){//浏览历史
				tv_title.setText("浏览历史");
				// The clear button is shown only in history mode.
				btn_clear.setVisibility(View.VISIBLE);
				// An empty saved history skips the fetch and shows a notice instead.
				if(history_ids.equals("")){
					ll_pb.setVisibility(View.GONE);
					Toast.makeText(getApplicationContext(), "您还没有浏览记录！", Toast.LENGTH_SHORT).show();
				}else{
					ll_pb.setVisibility(View.VISIBLE);
					HistoryThread ht = new HistoryThread();
					ht.start();
				}
			}else if(flag.equals("housefav")){//收藏房源
				tv_title.setText("收藏房源");
				// Favourite ids are read only in this mode, under the "fav_id" key.
				fav_ids = sp.getString("fav_id", "");
				if(fav_ids.equals("")){
					Toast.makeText(getApplicationContext(), "你还没有收藏房源！", Toast.LENGTH_SHORT).show();
					ll_pb.setVisibility(View.GONE);
				}else{
					// Unlike the history branch, this one does not show the progress bar; message
					// case 2 hides it in every outcome.
					FavHouseThread fht = new FavHouseThread();
					fht.start();
				}
			}
		}
		
	}
	
	private void registerListener(){
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		btn_clear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The saved history is removed even if no list was loaded; the on-screen list is
				// emptied only when one exists.
				sp.edit().remove("history").commit();
				if(house_list != null && houseAdapter != null){
					house_list.clear();
					houseAdapter.notifyDataSetChanged();
					Toast.makeText(getApplicationContext(), "清空完成！", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
				// Positions are reduced by one before indexing, so position 1 maps to house_list
				// entry 0 and position 0 is treated as the row before the first item.
				if(flag != null && flag.equals("traded")){
					if(dealhouseAdapter != null){
						// In traded mode a tap passes the item index to DealHouseAdapter and
						// redraws; in review mode a tap does nothing.
						dealhouseAdapter.setPosition(position-1);
						dealhouseAdapter.notifyDataSetChanged();
					}
				}else if(flag != null && flag.equals("househistory")){
					Intent intent = new Intent(OtherListActivity.this,HouseDetailActivity.class);
					intent.putExtra("house_id", house_list.get(position-1).getHouseID());
					intent.putExtra("img_url", house_list.get(position-1).getPhotoUrl());
					startActivity(intent);
				}else if(flag != null && flag.equals("housefav")){
					Intent intent = new Intent(OtherListActivity.this,HouseDetailActivity.class);
					intent.putExtra("house_id", house_list.get(position-1).getHouseID());
					intent.putExtra("img_url", house_list.get(position-1).getPhotoUrl());
					startActivity(intent);
				}
			}
		});
	}
	
	/**
	 * Each worker thread does one blocking fetch, stores it in result and posts a what code
	 * matching the parser handleMessage should use.
	 */
	private class HouseCommentThread extends Thread{
		@Override
		public void run() {
			super.run();
			result = HttpGetJson.getinstance().getBrokerCommentList(houseid);
			Message msg = new Message();
			msg.what = 1;
			handler.sendMessage(msg);
		}
	}
	
	private class FavHouseThread extends Thread{
		@Override
		public void run() {
			super.run();
			// Favourites and history use the same fetch and the same message code 2, so one parser
			// serves both.
			result = HttpGetJson.getinstance().getHistoryList(fav_ids);
			Message msg = new Message();
			msg.what = 2;
			handler.sendMessage(msg);
		}
	}
	
	private class HistoryThread extends Thread{
		@Override
		public void run() {
			super.run();
			result = HttpGetJson.getinstance().getHistoryList(history_ids);
			Message msg = new Message();
			msg.what = 2;
			handler.sendMessage(msg);
		}
	}
	
	private class DealHouseThread extends Thread{
		@Override
		public void run() {
			super.run();
			result = HttpGetJson.getinstance().getDealHouseList(cid);
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * 登陆服务器并打开通讯服务
	 */
	private void loginIM(){
		// When already connected the chat connection is dropped; otherwise CoreService is started.
		// canReConnect runs in both cases.
		if(XmppServerManager.isConnenct()){
			XmppServerManager.disConnection();
		}else{
			Log.i("startService", "startService");
			Intent service = new Intent(OtherListActivity.this, CoreService.class);
			startService(service);
		}
		XmppServerManager.canReConnect();
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			ll_pb.setVisibility(View.GONE);
			// A null or empty response leaves the list and title as they were, with only the
			// progress bar hidden.
			if(result != null && !result.equals("")){
				parserResultString();
				// The house list is parsed only when no error message was set and the payload is
				// non-empty.
				if((error_msg == null || error_msg.equals("")) && data != null && !data.equals("")){
					parserDataString();
					if(house_list != null && house_list.size()>0){
						// The adapter is built once, around the first parsed list, and later
						// responses only trigger a redraw.
						if(dealhouseAdapter == null){
							dealhouseAdapter = new DealHouseAdapter(OtherListActivity.this,house_list);
							listView.setAdapter(dealhouseAdapter);
						}else{
							dealhouseAdapter.notifyDataSetChanged();
						}
					}
				}
			}
			break;
			
		case 1:
			ll_pb.setVisibility(View.GONE);
			if(result != null && !result.equals("")){
				parserResultString();
				if((error_msg == null || error_msg.equals("")) && data != null && !data.equals("")){
					try {
						// optJSONArray gives null when "reviews_list" is missing or not an array;
						// a parse failure keeps the previous array.
						commentArray = new JSONObject(data).optJSONArray("reviews_list");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// a response without a review list leaves the list empty
					if(commentArray == null){
						commentArray = new JSONArray();
					}
					// Always true after the replacement above, so the adapter is refreshed for
					// every successful response.
					if(commentArray != null){
						commentAdapter.notifyDataSetChanged();
					}
					
					// The title reports the review count; three reviews give "共3位经纪人房评".
					tv_title.setText("共" + commentArray.length() + "位经纪人房评");
				}
			}
			break;
		case 2:
			if(result != null && !result.equals("")){
				parserResultString();
				// Unlike cases 0 and 1, this case does not check that the payload is non-empty
				// before parsing.
				if((error_msg == null || error_msg.equals(""))){
					parserHistoryDataString();
					if(house_list != null && house_list.size()>0){
						if(houseAdapter == null){
							houseAdapter = new HouseAdapter(OtherListActivity.this,house_list);
							listView.setAdapter(houseAdapter);
						}else{
							houseAdapter.notifyDataSetChanged();
						}
					}else{
						Toast.makeText(getApplicationContext(), "没有数据！", Toast.LENGTH_SHORT).show();
					}
				}
			}
			// The progress bar is hidden here in every outcome, including failed or empty
			// responses.
			ll_pb.setVisibility(View.GONE);
			break;

		default:
			break;
		}
		// Returning true marks every message as handled, including unknown what codes.
		return true;
	}
	
	/**
	 * Expects the payload to be an object whose "house_list" holds the array; a missing key logs
	 * the exception and leaves house_list unchanged.
	 */
	private void parserDataString() {
		try {
			JSONObject jsonObject = new JSONObject(data);
			String houselist = jsonObject.getString("house_list");
			parserList(houselist);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void parserHistoryDataString() {
		try {
			JSONObject jsonObject = new JSONObject(data);
			String houselist = jsonObject.getString("house_list");
			parserHistoryJson(houselist);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void parserHistoryJson(String string) {
		// The list is replaced before parsing, so a bad entry leaves only the houses before it: if
		// the third of five entries lacks "room", two houses remain.
		house_list = new ArrayList<HouseInfo>();
		try {
			JSONArray array = new JSONArray(string);
			for(int i=0; i<array.length(); i++){
				JSONObject json = array.getJSONObject(i);
				HouseInfo info = new HouseInfo();
				info.setHouseID(json.getString("house_id"));
				info.setCID(json.getString("c_id"));
				info.setTitle(json.getString("title"));
				info.setPropertyName(json.getString("property_name"));
				// optDouble gives NaN when the price is missing or not numeric, rather than
				// failing the entry.
				info.setPrice(json.optDouble("price"));
				info.setRoom(json.getString("room"));
				info.setPhotoUrl(json.getString("s_thumb"));
				// getInt fails on a missing or non-numeric area, which ends the loop like any
				// other missing required field.
				info.setSquareInt(json.getInt("square_int"));
				house_list.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void parserList(String string) {
		// Same partial-result rule as the history parser: the list is replaced first, and entries
		// parsed before a failure stay in it.
		house_list = new ArrayList<HouseInfo>();
		try {
			JSONArray array = new JSONArray(string);
			for(int i=0; i<array.length(); i++){
				HouseInfo info = new HouseInfo();
				JSONObject json = array.getJSONObject(i);
				info.setCID(json.getString("c_id"));
				info.setBedroom(json.getString("bedroom"));
				// The completion year is optional; without it the field is not set.
				if(json.has("complete_year")){
					info.setCompleteYear(json.getString("complete_year"));
				}
				info.setDirection(json.getString("direction"));
				info.setFitment(json.getString("fitment"));
				info.setFloor(json.getString("floor"));
				info.setFloor_type(json.getString("floor_type"));
				info.setFloorAll(json.getString("floor_all"));
				info.setHouseID(json.getString("house_id"));
				info.setParlor(json.getString("parlor"));
				info.setPrice(json.optDouble("price"));
				info.setPriceUnit(json.getString("price_unit"));
				info.setPropertyName(json.getString("property_name"));
				info.setRoom(json.getString("room"));
				info.setSquareInt(json.getInt("square_int"));
				info.setTitle(json.getString("title"));
				// The modification time text is converted to a long by UIData.StrTodateLong.
				info.setModTime(UIData.StrTodateLong(json.getString("mod_time")));//小区内房源修改时间
				house_list.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Splits the response envelope: {"code":0,"data":...} fills data and {"code":1,"msg":"..."}
	 * fills error_msg, with getString turning an object payload into its JSON text for the later
	 * parsers to read again.
	 */
	private void parserResultString() {
		try {
			JSONObject jsonObject = new JSONObject(result);
			code = jsonObject.getInt("code");
			if(code == 1){
				error_msg = jsonObject.getString("msg");
			}else if(code == 0){
				data = jsonObject.getString("data");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
