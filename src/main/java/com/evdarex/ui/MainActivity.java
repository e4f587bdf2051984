/*
 * Home screen with a bottom tab bar. addTab pairs each tab item with the page at the same index in
 * realtabcontent, and selectTab shows one page and attaches its fragment the first time it is
 * chosen. The first tab lists houses page by page: loadHouses fetches and parses on a background
 * thread and posts the list to handleMessage with the page number as msg.what. handleMessage
 * replaces the list for page 1 and appends for later pages. The settings page opens other screens
 * and logs in or out, and login and city choices come back through onActivityResult.
 */
package com.evdarex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.chat.service.CoreService;
import com.chat.service.XmppServerManager;
import com.evdarex.R;
import com.evdarex.activity.adapter.HomeHouseAdapter;
import com.evdarex.activity.net.HttpGetJson;
import com.evdarex.bean.HouseInfo;
import com.evdarex.fragment.GroupCallRecordFragment;
import com.evdarex.fragment.NearbyBrokerFragment;
import com.evdarex.ui.computer.ComputerActivity;
import com.evdarex.util.SharedPreferencesInfo;
import com.evdarex.util.UIData;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页：底部标签栏，第一个标签是所选城市的推荐房源
 */
public class MainActivity extends BaseFragmentActivity implements Handler.Callback {
	/**
	 * Request codes that let onActivityResult tell the login screen and the city screen apart.
	 */
	private static final int SELECT_CITY = 1;
	private static final int LOGIN = 2;
	private Button btn_logout;
	private LinearLayout tab;
	private ViewGroup realtabcontent;
	private PullToRefreshListView house_listview;
	private Button btn_location;
	/**
	 * Backs the adapter. It is changed only on the main thread in handleMessage, followed by
	 * notifyDataSetChanged.
	 */
	private List<HouseInfo> all_house_list = new ArrayList<HouseInfo>();
	private HomeHouseAdapter houseAdapter;
	private Handler handler;
	/**
	 * Last page requested. Pull-down resets it to 1, pull-up increments it, and an empty later
	 * page rolls it back.
	 */
	private int page = 1;
	/**
	 * Indexed like the tabs, with a null entry for each tab whose page is a plain view.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		handler = new Handler(this);
		tab = (LinearLayout) findViewById(R.id.tab);
		realtabcontent = (ViewGroup) findViewById(R.id.realtabcontent);
		// Call order fixes indices 0 to 3 for tab items, pages and fragments; selectTab relies on
		// realtabcontent holding the pages in this same order.
		addTab("首页", R.drawable.tab_search_selector, findViewById(R.id.tab1_layout), null);
		addTab("周边经纪人", R.drawable.tab_broker_selector, null, new NearbyBrokerFragment());
		addTab("群呼找房", R.drawable.tab_voice_selector, null, new GroupCallRecordFragment());
		// Inflated with realtabcontent for layout params but not attached, so addTab appends it as
		// the next page.
		View setting = getLayoutInflater().inflate(R.layout.setting_layout, realtabcontent, false);
		addTab("我的", R.drawable.tab_personal_selector, setting, null);
		setting.findViewById(R.id.btn_history).setOnClickListener(openList("househistory"));
		setting.findViewById(R.id.btn_fav).setOnClickListener(openList("housefav"));
		setting.findViewById(R.id.btn_calculator).setOnClickListener(open(ComputerActivity.class));
		setting.findViewById(R.id.btn_act).setOnClickListener(open(NewActivity.class));
		setting.findViewById(R.id.btn_suggest).setOnClickListener(open(SuggestActivity.class));
		setting.findViewById(R.id.btn_about_us).setOnClickListener(open(AboutUsActivity.class));
		btn_logout = (Button) setting.findViewById(R.id.btn_logout);
		btn_logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// UIData.isLogin decides what the button does; the label is refreshed in onResume,
				// after login and after logout.
				if (UIData.isLogin) {
					logout();
				} else {
					startActivityForResult(new Intent(MainActivity.this, LoginActivity.class), LOGIN);
				}
			}
		});
		// Called only after all four tabs exist, because selectTab walks every tab and page.
		selectTab(0);

		btn_location = (Button) findViewById(R.id.btn_location);
		btn_location.setText(UIData.city);
		btn_location.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, SelectCityActivity.class);
				intent.putExtra("flag", "housemain");
				startActivityForResult(intent, SELECT_CITY);
			}
		});
		findViewById(R.id.tv_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, SearchHouseActivity.class));
			}
		});
		house_listview = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		house_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 列表的下拉头占第0行，按钮占第1行
				if (position < 2)
					return;
				// Position 2 maps to index 0 of all_house_list.
				String house_id = all_house_list.get(position - 2).getHouseID();
				// Moves the ID to the front of "history" with the same comma match as the
				// favourites. History "5,9," with ID 9 becomes "9,5,".
				sp.edit().putString("history", house_id + "," + ("," + sp.getString("history", "")).replace("," + house_id + ",", ",").substring(1)).commit();
				Intent intent = new Intent(MainActivity.this, HouseDetailActivity.class);
				intent.putExtra("house_id", all_house_list.get(position - 2).getHouseID());
				intent.putExtra("img_url", all_house_list.get(position - 2).getPhotoUrl());
				startActivity(intent);
			}
		});
		houseAdapter = new HomeHouseAdapter(this, all_house_list);
		house_listview.setAdapter(houseAdapter);
		house_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down restarts from page 1; handleMessage clears the list when that page
				// arrives.
				page = 1;
				loadHouses();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up requests the next page before knowing it exists; an empty result undoes
				// the increment.
				page++;
				loadHouses();
			}
		});
		loadHouses();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshed on every return to this screen, because login state can change on other
		// screens.
		btn_logout.setText(UIData.isLogin ? "退出登录" : "登录");
	}

	/**
	 * 退出登录：清除保存的账号，断开聊天服务器
	 */
	private void logout() {
		sp.edit().remove(SharedPreferencesInfo.USERNAME).remove(SharedPreferencesInfo.USERID)
				.remove(SharedPreferencesInfo.XMPPPASSWORD).remove(SharedPreferencesInfo.COOKIE)
				.remove(SharedPreferencesInfo.ISLOGIN).commit();
		UIData.isLogin = false;
		XmppServerManager.disConnection();
		btn_logout.setText("登录");
	}

	/**
	 * 登录后用新账号连接聊天服务器
	 */
	private void loginIM() {
		if (XmppServerManager.isConnenct()) {
			XmppServerManager.disConnection();
		} else {
			startService(new Intent(this, CoreService.class));
		}
		XmppServerManager.canReConnect();
	}

	/**
	 * Builds a listener that starts the given activity class with no extras.
	 */
	private View.OnClickListener open(final Class<?> screen) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, screen));
			}
		};
	}

	/**
	 * Like open, but always starts OtherListActivity, with a "flag" extra naming the list to show.
	 */
	private View.OnClickListener openList(final String flag) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, OtherListActivity.class);
				intent.putExtra("flag", flag);
				startActivity(intent);
			}
		};
	}

	/**
	 * 添加一个标签，标签页page是realtabcontent中同一位置的子视图；没有page时为fragment新建一个，fragment在第一次选中时加入
	 */
	private void addTab(String name, int icon, View page, Fragment fragment) {
		// A fragment tab gets an empty FrameLayout with a generated id, which selectTab later uses
		// as the fragment's container.
		if (page == null) {
			page = new FrameLayout(this);
			page.setId(View.generateViewId());
		}
		// Skips a view that already has a parent, such as a page taken from the activity layout,
		// because adding a view that has a parent throws.
		if (page.getParent() == null)
			realtabcontent.addView(page);
		// Added even when null, so fragments stays index-aligned with the tab items.
		fragments.add(fragment);
		View item = LayoutInflater.from(this).inflate(R.layout.tab_item, tab, false);
		((ImageView) item.findViewById(R.id.tab_iv)).setImageResource(icon);
		((TextView) item.findViewById(R.id.tv)).setText(name);
		// Read before addView, so the first tab gets 0, the second 1, and so on.
		final int index = tab.getChildCount();
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTab(index);
			}
		});
		tab.addView(item);
	}

	private void selectTab(int index) {
		for (int i = 0; i < tab.getChildCount(); i++) {
			tab.getChildAt(i).setSelected(i == index);
			// Relies on child i of realtabcontent being the page for tab i.
			realtabcontent.getChildAt(i).setVisibility(i == index ? View.VISIBLE : View.GONE);
		}
		Fragment fragment = fragments.get(index);
		// isAdded prevents a second add on later selections; the fragment stays attached while its
		// page is hidden.
		if (fragment != null && !fragment.isAdded())
			getSupportFragmentManager().beginTransaction().add(realtabcontent.getChildAt(index).getId(), fragment).commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK counts; a cancelled login or city choice changes nothing.
		if (requestCode == LOGIN && resultCode == RESULT_OK) {
			btn_logout.setText("退出登录");
			loginIM();
		}
		if (requestCode == SELECT_CITY && resultCode == RESULT_OK) {
			btn_location.setText(UIData.city);
			// A new city means new listings, so paging restarts at 1.
			page = 1;
			loadHouses();
		}
	}

	private void loadHouses() {
		// Copies page now, so a later pull cannot change this request or the message's what.
		final int pageid = page;
		new Thread() {
			@Override
			public void run() {
				// Only the page argument varies here; the other arguments are fixed.
				String data = HttpGetJson.getinstance().getSecondHandHouseList(1, "", "", "", 0, 0, 0, 0, 0, "", pageid, "");
				// Parsing also runs on this thread; only the finished list goes to the main
				// thread, tagged with its page number.
				handler.obtainMessage(pageid, parserJson(data)).sendToTarget();
			}
		}.start();
	}

	private List<HouseInfo> parserJson(String str) {
		List<HouseInfo> house_list = new ArrayList<HouseInfo>();
		try {
			// A missing "house_list" or unparsable text throws and leaves an empty list, which
			// handleMessage treats as an empty page. An error partway through keeps the items
			// parsed before it.
			JSONArray jsonArray = new JSONObject(str).getJSONArray("house_list");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject object = jsonArray.getJSONObject(i);
				HouseInfo info = new HouseInfo();
				info.setHouseID(object.optString("house_id"));
				info.setCID(object.optString("c_id"));
				info.setTitle(object.optString("title"));
				info.setPropertyName(object.optString("property_name"));
				// optDouble gives NaN when price is missing or not numeric.
				info.setPrice(object.optDouble("price"));
				info.setRoom(object.optString("room"));
				info.setPhotoUrl(object.optString("s_thumb"));
				info.setSquareInt(object.optInt("square_int"));
				info.setDistance(object.optString("distance"));
				house_list.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return house_list;
	}

	/**
	 * msg.what是页码，msg.obj是该页的房源
	 */
	@Override
	public boolean handleMessage(Message msg) {
		@SuppressWarnings("unchecked")
		List<HouseInfo> house_list = (List<HouseInfo>) msg.obj;
		// Ends the pull animation in both directions before the list changes.
		house_listview.onRefreshComplete();
		// Page 1 replaces the list: after a pull-down, the old rows are cleared before the fresh
		// ones are added.
		if (msg.what == 1) {
			all_house_list.clear();
		} else if (house_list.size() == 0) {
			page--;
			Toast.makeText(getApplicationContext(), "没有更多数据！", Toast.LENGTH_SHORT).show();
		}
		all_house_list.addAll(house_list);
		houseAdapter.notifyDataSetChanged();
		return true;
	}
}
