/*
 * Shows a pull-to-refresh list of houses near the device, narrowed by distance, price and a "more"
 * panel of build year, acreage, house type and fitment. Each filter tap writes an int field,
 * resets page to 1 and calls httpconnection, which starts a NearbyThread that makes a blocking
 * request with the coordinates and all current filter values. The thread stores the reply in data
 * and posts message 0. The handler parses it on the main thread into house_list and posts message
 * 1, which replaces or extends all_house_list depending on page. Coordinates come from UIData, or
 * from a location fix whose callback starts the query.
 */
package com.evdarex.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.evdarex.R;
import com.evdarex.activity.adapter.HouseAdapter;
import com.evdarex.activity.adapter.JSONAdapter;
import com.evdarex.activity.adapter.PriceAdapter;
import com.evdarex.activity.net.HttpGetJson;
import com.evdarex.app.EcenApplication;
import com.evdarex.bean.AcreageInfo;
import com.evdarex.bean.BuildInfo;
import com.evdarex.bean.HouseInfo;
import com.evdarex.bean.HouseType;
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
 * Implements Handler.Callback so that replies posted from the worker thread are handled on the
 * thread that built the Handler in initView. It implements BDLocationListener so it can be told
 * when a location fix arrives.
 */
public class NearbyHouseActivity extends BaseActivity implements
		Handler.Callback, BDLocationListener {

	private Button btn_back;
	private TextView tv_search;
	private ToggleButton tb_price, tb_distance, tb_more;
	private LinearLayout ll_list, ll_list2;
	private ListView listView1, listView2, listView3;

	// lv1填充数组:距离,价格数组
	// lv3填充数组：建筑时间，面积，装修程度，购房类型
	private int flag = 0;// 0点击了距离，1点击了更多，2点击了价格(lv1)
	private int rb_flag = 0;// 1建筑年代，2面积，3购房类型，4装修程度
	/**
	 * page：翻页
	 */
	private int page = 1;

	private PullToRefreshListView house_listview;
	JSONAdapter adapter;
	private HouseAdapter houseAdapter;
	private List<String> buildlist, acreagelist, housetypelist;
	private Handler handler;
	private RadioButton rb_build, rb_acreage, rb_housetype, rb_fitment;
	/**
	 * Each value is 0 when row 0 of its list is picked, or when nothing has been picked yet.
	 */
	private int price_value = 0, build_value = 0, acreage_value = 0,
			housetype_value = 0, fitment_value = 0;
	/**
	 * These are the labels of the chosen "more" rows, joined into tb_more's text. A label is empty
	 * when row 0 is chosen.
	 */
	private String build_str = "", acreage_str = "", housetype_str = "",
			fitment_str = "";
	private String keywords = "";
	/**
	 * Coordinates are passed to the request as strings. They are filled from UIData, or in
	 * onReceiveLocation.
	 */
	private String slat = "", slng = "";
	/**
	 * This is the most recently started request. A finished NearbyThread compares itself with this
	 * field and drops its reply if a newer request has replaced it.
	 */
	private NearbyThread mThread;
	/**
	 * The raw reply is handed from the worker thread to the main thread through this field rather
	 * than inside the message.
	 */
	private String data = "";
	private List<HouseInfo> house_list;
	/**
	 * A 1-based index into HttpGetJson.distance_list that is sent to the server. Tapping row p
	 * sets it to p+1, and setData preselects 2, the second entry.
	 */
	private int distance = 1;
	/**
	 * Holds a "不限" entry at index 0 followed by the server's fitment entries. A list position
	 * therefore indexes this array directly, unlike the other "more" lists, which subtract 1.
	 */
	JSONArray fitment_array = new JSONArray();
	/**
	 * Only changes the pull-down label text. It is set when a later page comes back empty.
	 */
	protected boolean islast = false;
	private List<HouseInfo> all_house_list;// 所有已加载的房源数据
	private LinearLayout ll_pd;
	/**
	 * Counts how many times setData has run while the condition lists were missing. This bounds
	 * its self-retry.
	 */
	private int times = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filterhouse);
		initView();
		registerListener();
	}

	private void initView() {
		btn_back = (Button) this.findViewById(R.id.btn_back);
		tv_search = (TextView) this.findViewById(R.id.tv_search);
		tb_price = (ToggleButton) this.findViewById(R.id.tb_price);
		tb_distance = (ToggleButton) this.findViewById(R.id.tb_area);
		tb_more = (ToggleButton) this.findViewById(R.id.tb_more);
		ll_list = (LinearLayout) this.findViewById(R.id.ll_list);
		ll_list2 = (LinearLayout) this.findViewById(R.id.ll_list2);
		listView1 = (ListView) this.findViewById(R.id.lv_1);
		listView2 = (ListView) this.findViewById(R.id.lv_2);
		listView3 = (ListView) this.findViewById(R.id.lv_3);
		house_listview = (PullToRefreshListView) this
				.findViewById(R.id.pull_refresh_list);
		rb_acreage = (RadioButton) this.findViewById(R.id.tb_acreage);
		rb_build = (RadioButton) this.findViewById(R.id.tb_build);
		rb_housetype = (RadioButton) this.findViewById(R.id.tb_housetype);
		rb_fitment = (RadioButton) this.findViewById(R.id.tb_fitment);
		ll_pd = (LinearLayout) this.findViewById(R.id.ll_pb);
		ll_list.setVisibility(View.GONE);
		ll_list2.setVisibility(View.GONE);
		ll_pd.setVisibility(View.GONE);
		getFitmentArray();
		all_house_list = new ArrayList<HouseInfo>();
		// The Handler is created here on the main thread, so handleMessage runs there and may
		// touch views.
		handler = new Handler(this);
		setData();
	}

	/**
	 * If the distance options are loaded, this preselects the second entry and starts a query,
	 * locating the device first when needed. Otherwise it shows a hint and tries to rebuild the
	 * condition lists from a cached string, then calls itself again.
	 */
	private void setData() {
		if (HttpGetJson.distance_list != null) {
			adapter = new JSONAdapter(NearbyHouseActivity.this,
					HttpGetJson.distance_list, R.layout.textview,
					new String[] { "name" }, new int[] { R.id.tv });
			Object distance_obj = HttpGetJson.distance_list.optJSONObject(1)
					.opt("name");
			String distance_str = distance_obj == null ? "" : distance_obj
					.toString();
			tb_distance.setText(distance_str);
			tb_distance.setTextOff(distance_str);
			tb_distance.setTextOn(distance_str);
			distance = 2;
			ll_pd.setVisibility(View.VISIBLE);
			// Marks the preselected distance as the highlighted row of the shared distance
			// adapter.
			adapter.highLightItem(distance_str);
			// A coordinate of exactly 0.0 is treated as unknown. In that case onReceiveLocation
			// starts the query once a fix arrives.
			if (UIData.lat == 0.0 || UIData.lng == 0.0) {
				EcenApplication.getInstance().startLocation();
				EcenApplication.getInstance().setLocationListener(this);
			} else {
				slat = String.valueOf(UIData.lat);
				slng = String.valueOf(UIData.lng);
				httpconnection();
			}
		} else {
			tb_distance.setText("附近");
			tb_distance.setTextOff("附近");
			tb_distance.setTextOn("附近");
			TextView tv = new TextView(NearbyHouseActivity.this);
			tv.setGravity(Gravity.CENTER);
			tv.setText("请先选择附近范围！");
			tv.setTextColor(Color.BLACK);
			house_listview.setEmptyView(tv);
			String data = sp.getString(SharedPreferencesInfo.LOADINGSTRING, "");
			// 计数须在重试前增加，否则条件数据无效时会无限递归
			times++;
			// Trace: the first call sets times to 1 and retries, and the third call sets it to 3
			// and retries. The fourth call sees 4 and stops, so there are at most three reload
			// attempts per activity instance.
			if (!data.equals("") && times <= 3) {
				HttpGetJson.getinstance().setConditionList(data);
				setData();
			}
		}
	}

	private void registerListener() {
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		tv_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NearbyHouseActivity.this,
						SearchHouseActivity.class);
				startActivity(intent);
			}
		});
		// Opening one filter panel unchecks the other two buttons, and their listeners hide their
		// panels. listView1 serves both distance and price, so flag records which of the two it
		// currently shows.
		tb_distance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean checked) {
				if (checked) {
					flag = 0;
					tb_distance.setTextColor(getResources().getColor(
							R.color.orange_background));
					tb_more.setChecked(false);
					tb_price.setChecked(false);
					ll_list.setVisibility(View.VISIBLE);
					listView2.setVisibility(View.GONE);
					if (HttpGetJson.distance_list != null) {
						if (adapter == null) {
							adapter = new JSONAdapter(NearbyHouseActivity.this,
									HttpGetJson.distance_list,
									R.layout.textview, new String[] { "name" },
									new int[] { R.id.tv });
						} else {
							adapter.notifyDataSetChanged();
						}
						// The distance adapter is reused when it exists, which keeps the highlight
						// set by setData and by row taps.
						listView1.setAdapter(adapter);
					}

				} else {
					tb_distance.setTextColor(getResources().getColor(
							R.color.text_color));
					ll_list.setVisibility(View.GONE);

				}
			}
		});
		// The panel is hidden first so that an open distance or price list closes. Checking
		// rb_build fires its listener, which fills listView3 with build years.
		tb_more.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean checked) {
				ll_list.setVisibility(View.GONE);
				if (checked) {
					flag = 1;
					tb_distance.setChecked(false);
					tb_price.setChecked(false);
					tb_more.setTextColor(getResources().getColor(
							R.color.orange_background));
					ll_list2.setVisibility(View.VISIBLE);
					rb_build.setChecked(true);
				} else {
					tb_more.setTextColor(getResources().getColor(
							R.color.text_color));
					ll_list2.setVisibility(View.GONE);
				}
			}
		});
		tb_price.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean checked) {
				if (checked) {
					flag = 2;
					tb_distance.setChecked(false);
					tb_more.setChecked(false);
					tb_price.setTextColor(getResources().getColor(
							R.color.orange_background));
					ll_list.setVisibility(View.VISIBLE);
					listView2.setVisibility(View.GONE);
					// A new PriceAdapter is made each time the price panel opens. Nothing is set
					// if the price list is absent or empty.
					if (HttpGetJson.priceList != null
							&& HttpGetJson.priceList.size() > 0) {
						PriceAdapter adaper = new PriceAdapter(
								NearbyHouseActivity.this,
								HttpGetJson.priceList);
						listView1.setAdapter(adaper);
					}
				} else {
					tb_price.setTextColor(getResources().getColor(
							R.color.text_color));
					ll_list.setVisibility(View.GONE);
				}

			}
		});

		// These radio buttons clear each other by hand. Each one builds its string list once from
		// the HttpGetJson list, caches it in a field and reuses it on later taps.
		rb_acreage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					rb_flag = 2;
					rb_build.setChecked(false);
					rb_housetype.setChecked(false);
					rb_fitment.setChecked(false);
					if (acreagelist != null) {
						ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(
								NearbyHouseActivity.this, R.layout.textview,
								acreagelist);
						listView3.setAdapter(adapter2);
					} else if (HttpGetJson.acreage_list != null) {
						getAcreageList(HttpGetJson.acreage_list);
						ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(
								NearbyHouseActivity.this, R.layout.textview,
								acreagelist);
						listView3.setAdapter(adapter2);

					}

				}
			}
		});
		// Same pattern as acreage: it uses the cached buildlist, or builds it from
		// HttpGetJson.build_list on first use.
		rb_build.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					rb_flag = 1;
					rb_acreage.setChecked(false);
					rb_housetype.setChecked(false);
					rb_fitment.setChecked(false);

					if (buildlist != null) {
						ArrayAdapter<String> adapter = new ArrayAdapter<String>(
								NearbyHouseActivity.this, R.layout.textview,
								buildlist);
						listView3.setAdapter(adapter);
					} else if (HttpGetJson.build_list != null) {
						getBuildList(HttpGetJson.build_list);
						ArrayAdapter<String> adapter = new ArrayAdapter<String>(
								NearbyHouseActivity.this, R.layout.textview,
								buildlist);
						listView3.setAdapter(adapter);
					}

				}
			}
		});
		// Same pattern for house types, cached in housetypelist.
		rb_housetype.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					rb_flag = 3;
					rb_acreage.setChecked(false);
					rb_build.setChecked(false);
					rb_fitment.setChecked(false);
					if (housetypelist != null) {
						ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(
								NearbyHouseActivity.this, R.layout.textview,
								housetypelist);
						listView3.setAdapter(adapter3);
					} else if (HttpGetJson.housetype_list != null) {
						getHouseTypeList(HttpGetJson.housetype_list);
						ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(
								NearbyHouseActivity.this, R.layout.textview,
								housetypelist);
						listView3.setAdapter(adapter3);
					}

				}
			}
		});
		// Fitment needs no string list because fitment_array already holds the "不限" row and the
		// "name" fields the adapter shows.
		rb_fitment.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					rb_flag = 4;
					rb_acreage.setChecked(false);
					rb_build.setChecked(false);
					rb_housetype.setChecked(false);
					if (fitment_array != null) {

						JSONAdapter jsonAdapter = new JSONAdapter(
								NearbyHouseActivity.this, fitment_array,
								R.layout.textview, new String[] { "name" },
								new int[] { R.id.tv });
						listView3.setAdapter(jsonAdapter);
					}

				}
			}
		});
		// flag decides whether the tapped row is a distance (0) or a price (2). Flag 1 never uses
		// listView1, since the "more" panel uses listView3.
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				switch (flag) {
				case 0:
					Object distance_obj = HttpGetJson.distance_list
							.optJSONObject(position).opt("name");
					String distance_str = distance_obj == null ? ""
							: distance_obj.toString();
					// Example: tapping the third row sends distance 3.
					distance = position + 1;

					tb_distance.setText(distance_str);
					tb_distance.setTextOn(distance_str);
					tb_distance.setTextOff(distance_str);

					// Toggling unchecks the button, so its listener hides the panel and restores
					// the normal text colour.
					tb_distance.toggle();

					page = 1;
					ll_pd.setVisibility(View.VISIBLE);
					adapter.highLightItem(distance_str);
					if (UIData.lat == 0.0 || UIData.lng == 0.0) {
						EcenApplication.getInstance().startLocation();
						EcenApplication.getInstance().setLocationListener(
								NearbyHouseActivity.this);
					} else {
						slat = String.valueOf(UIData.lat);
						slng = String.valueOf(UIData.lng);
						httpconnection();
					}

					break;
				case 1:

					break;
				case 2:
					String price_str = "";

					// Row 0 is handled as "no price limit" with the label "价格". Any other row
					// reads the name and value from priceList at the same index.
					if (position == 0) {
						price_str = "价格";
						price_value = 0;
					} else if (position >= 1) {
						price_str = HttpGetJson.priceList.get(position).getName();
						price_value = HttpGetJson.priceList.get(position).getValue();
					}
					tb_price.setText(price_str);
					tb_price.setTextOn(price_str);
					tb_price.setTextOff(price_str);

					tb_price.toggle();
					page = 1;
					ll_pd.setVisibility(View.VISIBLE);
					httpconnection();
					break;

				default:

					break;
				}
			}
		});
		// In the string lists, row 0 is the "不限" entry added by the getXxxList helpers, so row p
		// maps to server index p-1. For example, tapping build row 3 reads build_list.get(2).
		listView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// rb_flag= 1: 建筑年代, 2: 面积, 3: 购房类型, 4: 装修程度
				switch (rb_flag) {
				case 1:
					if (buildlist != null) {

						if (position == 0) {
							build_value = 0;
							build_str = "";
						} else {
							build_str = buildlist.get(position);
							build_value = HttpGetJson.build_list.get(
									position - 1).getValue();
						}

					}

					break;
				case 2:
					if (acreagelist != null) {
						if (position == 0) {
							acreage_value = 0;
							acreage_str = "";
						} else {

							acreage_str = acreagelist.get(position);
							acreage_value = HttpGetJson.acreage_list.get(
									position - 1).getValue();
						}

					}

					break;
				case 3:
					if (housetypelist != null) {
						if (position == 0) {
							housetype_value = 0;
							housetype_str = "";
						} else {

							housetype_str = housetypelist.get(position);
							housetype_value = HttpGetJson.housetype_list.get(
									position - 1).getValue();
						}

					}

					break;
				case 4:
					// This uses the position directly because fitment_array already contains the
					// "不限" entry at index 0.
					if (fitment_array != null) {
						if (position == 0) {
							fitment_value = 0;
							fitment_str = "";
						} else {
							// If the entry has no name, the value falls back to 0 as well, so that
							// case behaves like "不限".
							JSONObject fitObj = fitment_array
									.optJSONObject(position);
							Object o = fitObj.opt("name");
							int value = fitObj.optInt("value");
							fitment_str = o == null ? "" : o.toString();
							fitment_value = o == null ? 0 : value;
						}

					}
					break;
				default:
					break;
				}
				// 如果内容都为空，则恢复“更多”字样
				String str = (build_str + " " + acreage_str + " " + fitment_str
						+ " " + housetype_str).trim();
				if (str.equals("")) {
					str = "更多";
				}
				tb_more.setText(str);
				tb_more.setTextOff(str);
				tb_more.setTextOn(str);
				// Toggling closes the "more" panel. Then page 1 of the new filter set is
				// requested.
				tb_more.toggle();
				page = 1;
				ll_pd.setVisibility(View.VISIBLE);
				httpconnection();
			}
		});
		house_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// The label only changes the text. The request below still restarts at page 1.
				if (islast) {
					refreshView.getLoadingLayoutProxy().setRefreshingLabel(
							"没有更多了！");
				} else {
					refreshView.getLoadingLayoutProxy().setRefreshingLabel(
							"正在载入...");
				}
				page = 1;
				httpconnection();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Each pull-up requests the next page. handleMessage sets islast when that page
				// comes back empty, and page is not decremented afterwards.
				page += 1;
				httpconnection();
			}
		});
		house_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				
				// Adapter positions are offset by one for the pull-to-refresh list's header row,
				// so position-1 indexes all_house_list.
				String houseId = all_house_list.get(position-1).getHouseID();
				String temp = "";
				// The history is a comma-separated id string with the newest id first. An id
				// already present has its old "id," occurrence removed before it is prepended, so
				// it appears once.
				if (!UIData.hasAddID(houseId, sp)) {
					temp = houseId + "," + sp.getString("history", "");
				} else {
					temp = houseId
							+ ","
							+ sp.getString("history", "").replace(houseId + ",",""); // 把历史记录的之前这条去了
				}

				// commit writes the preference synchronously before the detail screen opens.
				sp.edit().putString("history", temp).commit();
				
				Intent intent = new Intent(NearbyHouseActivity.this,
						HouseDetailActivity.class);
				intent.putExtra("house_id", all_house_list.get(position-1).getHouseID());
				intent.putExtra("img_url", all_house_list.get(position-1).getPhotoUrl());
				startActivity(intent);
			}
		});

	}

	/**
	 * 从数组中提取名称作为列表选项
	 * 
	 * @param buildList2
	 */
	private void getBuildList(List<BuildInfo> buildList2) {
		// Row 0 is "不限". The listView3 click handler relies on this and maps row p to build_list
		// index p-1.
		buildlist = new ArrayList<String>();
		buildlist.add("不限");
		for (int i = 0; i < buildList2.size(); i++) {
			String name = buildList2.get(i).getName();
			buildlist.add(name);
		}
	}

	/**
	 * Interrupts the previous worker but does not wait for it. If it still finishes, its run
	 * method sees that mThread is no longer itself and discards the reply.
	 */
	private void httpconnection() {
		if (mThread != null) {
			if (mThread.isAlive()) {
				mThread.interrupt();
			}
			mThread.isInterrupted();
			mThread.isAlive();
		}
		mThread = null;
		mThread = new NearbyThread();
		mThread.start();
	}

	private void getAcreageList(List<AcreageInfo> acreageList2) {
		// It has the same "不限"-first layout as buildlist, which the p-1 mapping depends on.
		acreagelist = new ArrayList<String>();
		acreagelist.add("不限");
		for (int i = 0; i < acreageList2.size(); i++) {
			String name = acreageList2.get(i).getName();
			acreagelist.add(name);
		}
	}

	private void getHouseTypeList(List<HouseType> houseTypeList2) {
		// It has the same "不限"-first layout, so row p maps to housetype_list index p-1.
		housetypelist = new ArrayList<String>();
		housetypelist.add("不限");
		for (int i = 0; i < houseTypeList2.size(); i++) {
			String name = houseTypeList2.get(i).getName();
			housetypelist.add(name);
		}
	}

	/**
	 * Reads the filter fields, coordinates and page when run executes on the worker thread, not
	 * when the request was made.
	 */
	private class NearbyThread extends Thread {
		@Override
		public void run() {
			super.run();
			String reply = HttpGetJson.getinstance().getNearbyHouseList(slat, slng,
					distance, price_value, build_value, acreage_value,
					fitment_value, housetype_value, keywords, page);
			// A request replaced by a newer one drops its reply.
			if (mThread != this)
				return;
			// Publishes the reply through the shared field, then signals message 0. An empty reply
			// makes the handler just stop the spinner.
			data = reply;
			System.out.println("data---->" + data);
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
		}

	}

	/**
	 * Runs on the main thread from handleMessage. A JSONException leaves house_list with the
	 * entries parsed before the failure, possibly none, and message 1 is still sent so the spinner
	 * is hidden. Missing fields read as "", NaN or 0 through the opt getters.
	 */
	private void parserJson(String data) {
		house_list = new ArrayList<HouseInfo>();
		JSONObject json;
		try {
			json = new JSONObject(data);
			// getString returns either a nested array's text or a string that holds an array.
			// Because the result is re-parsed, both forms work.
			String house_list_str = json.getString("house_list");
			JSONArray arrayHouse = new JSONArray(house_list_str);
			for (int i = 0; i < arrayHouse.length(); i++) {
				JSONObject jsonObject = arrayHouse.getJSONObject(i);
				HouseInfo houseInfo = new HouseInfo();
				houseInfo.setHouseID(jsonObject.optString("house_id"));
				houseInfo.setCID(jsonObject.optString("c_id"));
				houseInfo.setTitle(jsonObject.optString("title"));
				houseInfo.setPropertyName(jsonObject.optString("property_name"));
				houseInfo.setPrice(jsonObject.optDouble("price"));
				houseInfo.setRoom(jsonObject.optString("room"));
				houseInfo.setPhotoUrl(jsonObject.optString("s_thumb"));
				houseInfo.setSquareInt(jsonObject.optInt("square_int"));
				houseInfo.setDistance(jsonObject.optString("distance"));
				house_list.add(houseInfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Message msg = new Message();
		msg.what = 1;
		handler.sendMessage(msg);
	}

	/**
	 * Inserts the "不限" object at index 0 of the empty array, then appends each server entry after
	 * it. When fitment_list is null, the array stays empty and the fitment panel shows no rows.
	 */
	private void getFitmentArray() {
		JSONArray fitment_list = HttpGetJson.fitment_list;
		try {
			if (fitment_list != null) {
				JSONObject fit = new JSONObject();
				fit.put("name", "不限");
				fit.put("value", 0);
				fitment_array.put(0, fit);
				for (int i = 0; i < HttpGetJson.fitment_list.length(); i++) {
					fitment_array.put(HttpGetJson.fitment_list.get(i));
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Message codes: 0 means a reply is stored in data, 1 means a parsed page is ready in
	 * house_list, 2 re-runs the request and 3 re-runs setData.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			if (!data.equals("")) {
				parserJson(data);
			} else {
				ll_pd.setVisibility(View.GONE);
				house_listview.onRefreshComplete();
			}
			break;
		case 1:
			ll_pd.setVisibility(View.GONE);
			house_listview.onRefreshComplete();
			// Clearing happens before the empty checks, so an empty first page leaves the list
			// blank after the notify below.
			if (page == 1) {
				all_house_list.clear();
			}
			if (house_list != null) {
				// Returning false here skips the adapter update, which is not needed because the
				// existing adapter was already notified.
				if (house_list.size() == 0 && page == 1) {
					if (houseAdapter != null) {
						houseAdapter.notifyDataSetChanged();
					}
					Toast.makeText(getApplicationContext(), "没有找到相关数据！",
							Toast.LENGTH_SHORT).show();
					islast = false;
					return false;
				} else if (house_list.size() == 0 && page > 1) {
					Toast.makeText(getApplicationContext(), "没有更多数据！",
							Toast.LENGTH_SHORT).show();
					islast = true;
					return false;
				} else {
					islast = false;
					all_house_list.addAll(house_list);

					// The adapter is created once over the all_house_list reference, so later
					// pages need only addAll and a notify.
					if (houseAdapter == null) {
						houseAdapter = new HouseAdapter(
								NearbyHouseActivity.this, all_house_list);
						house_listview.setAdapter(houseAdapter);
					} else {

						houseAdapter.notifyDataSetChanged();
					}

				}
			}
			break;
		case 2:
			httpconnection();
			break;

		case 3:
			setData();
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Saves the fix in UIData's static fields, so later setData calls and distance taps skip
	 * locating. Location updates stop after the first non-null result.
	 */
	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location != null) {
			Toast.makeText(getApplicationContext(), location.getAddrStr(),
					Toast.LENGTH_SHORT).show();
			UIData.lat = location.getLatitude();
			UIData.lng = location.getLongitude();
			EcenApplication.getInstance().stopLocation();

			slat = String.valueOf(UIData.lat);
			slng = String.valueOf(UIData.lng);
			httpconnection();
		}
	}

	/**
	 * Point-of-interest results are not used here.
	 */
	@Override
	public void onReceivePoi(BDLocation arg0) {

	}

}
