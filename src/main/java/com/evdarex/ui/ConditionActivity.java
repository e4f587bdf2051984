/*
 * Shows a filterable, paged list of second-hand houses and rebuilds the query whenever a filter
 * changes. Three toggle buttons (area, more, price) open drop-down lists whose clicks set filter
 * fields, reset page to 1 and call httpconnection. That starts a worker thread, which stores the
 * reply in the shared field data and posts message 0; handleMessage parses it on the main thread
 * and posts message 1, which merges the rows into all_house_list behind HouseAdapter. The intent
 * extra "flag" picks the mode ("other", "brokerhouse", "housesearch" or none), which changes what
 * the area button lists. Option lists come from static fields on HttpGetJson, reloaded from a
 * cached string when missing.
 */
package com.evdarex.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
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
import com.evdarex.activity.adapter.ArrayAdapter;
import com.evdarex.activity.adapter.HouseAdapter;
import com.evdarex.activity.adapter.JSONAdapter;
import com.evdarex.activity.adapter.PlateAdapter;
import com.evdarex.activity.adapter.PriceAdapter;
import com.evdarex.activity.net.HttpGetJson;
import com.evdarex.app.EcenApplication;
import com.evdarex.bean.AcreageInfo;
import com.evdarex.bean.BuildInfo;
import com.evdarex.bean.CommunityInfo;
import com.evdarex.bean.HouseInfo;
import com.evdarex.bean.HouseType;
import com.evdarex.bean.PlateInfo;
import com.evdarex.util.SharedPreferencesInfo;
import com.evdarex.util.UIData;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConditionActivity extends BaseActivity implements Handler.Callback,
		BDLocationListener {
	private Button btn_back;
	private ToggleButton tb_price, tb_area, tb_more;
	private LinearLayout ll_list, ll_list2,ll_pd;
	private ListView listView1, listView2, listView3;
	private PullToRefreshListView house_listview;
	private TextView tv_search, tv_title;
	private RadioButton rb_acreage, rb_fitment, rb_build, rb_housetype;
	ArrayAdapter<String> acreageAdapter;
	ArrayAdapter<String> buildAdapter;
	SharedPreferences sp;
	/**
	 * Retry counter shared by every add*List method and getFitmentArray; it is never reset, so the
	 * cached option string is re-parsed at most three times in total per activity instance.
	 */
	private int times = 0;
	private List<PlateInfo> childList;
	private List<String> childStringList;
	private List<String> acreagelist;
	private List<String> buildlist;
	private List<String> housetypelist;
	private List<HouseInfo> house_list, all_house_list;
	private List<CommunityInfo> community_list;
	private List<String> str_list;
	private JSONAdapter jsonAdapter;

	private HouseAdapter houseAdapter;

	private PlateAdapter plateAdapter;

	private Handler handler;

	private ConditionThread mThread;

	private String intent_flag;

	/**
	 * flag records which top drop-down is open (0 area, 1 more, 2 price) for listView1 clicks;
	 * rb_flag records which tab under More is active (1 build, 2 acreage, 3 house type, 4 fitment)
	 * for listView3 clicks. position is the chosen row of HttpGetJson.plate_list, read later by
	 * listView2. Each *_value is the number sent to the server, with 0 meaning no filter; each
	 * *_position is the matching list row, where row 0 is the "不限" entry.
	 */
	private int flag = 0, rb_flag = 0, position = 0, page = 1, price_value = 0,
			build_value = 0, acreage_value = 0, housetype_value = 0,
			fitment_value = 0, build_position = 0, acreage_position = 0,
			housetype_position = 0, fitment_position = 0;
	/**
	 * The *_str fields hold the labels of the More choices; listView3 joins them into the text of
	 * tb_more.
	 */
	private String area_id = "", plate_id = "", build_str = "",
			acreage_str = "", housetype_str = "", fitment_str = "";// 区域、具体的板块ID
	/**
	 * Sent with every ConditionThread request; c_id comes from the intent in "other" mode or from
	 * the chosen community in "brokerhouse" mode.
	 */
	private String keyword = "", c_id = "", uid = "";
	/**
	 * 1-based index into HttpGetJson.distance_list, set from listView2 while isdistance is true.
	 */
	private int distance = 0;
	/**
	 * Written by a worker thread and read on the main thread in handleMessage; an empty string
	 * there ends the loading without parsing.
	 */
	private String data = "";
	private String community = "";
	/**
	 * Chooses NearbyThread instead of ConditionThread in httpconnection; set only by the area list
	 * (row 1 turns it on, rows 0 and above 1 turn it off).
	 */
	private boolean isdistance = false;

	/**
	 * Fitment options with a "不限" entry at index 0, so list rows index it directly without
	 * subtracting one.
	 */
	JSONArray fitment_array = new JSONArray();
	/**
	 * Set when a page after the first comes back empty; it only changes the pull-up loading label.
	 */
	protected boolean islast = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filterhouse);
		initView();
		registerListener();
	}

	/**
	 * Binds the views, applies the mode chosen by the intent extra "flag", loads the fitment
	 * options and fires the first request with the loading bar shown.
	 */
	private void initView() {
		sp = getSharedPreferences(SharedPreferencesInfo.SPNAME, MODE_PRIVATE);
		intent_flag = getIntent().getStringExtra("flag");
		btn_back = (Button) findViewById(R.id.btn_back);
		tv_search = (TextView) findViewById(R.id.tv_search);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tb_price = (ToggleButton) findViewById(R.id.tb_price);
		tb_area = (ToggleButton) findViewById(R.id.tb_area);
		tb_more = (ToggleButton) findViewById(R.id.tb_more);

		ll_list = (LinearLayout) findViewById(R.id.ll_list);
		ll_list2 = (LinearLayout) findViewById(R.id.ll_list2);
		listView1 = (ListView) findViewById(R.id.lv_1);
		listView2 = (ListView) findViewById(R.id.lv_2);
		listView3 = (ListView) findViewById(R.id.lv_3);
		house_listview = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		rb_acreage = (RadioButton) findViewById(R.id.tb_acreage);
		rb_fitment = (RadioButton) findViewById(R.id.tb_fitment);
		rb_build = (RadioButton) findViewById(R.id.tb_build);
		rb_housetype = (RadioButton) findViewById(R.id.tb_housetype);
		ll_pd = (LinearLayout) findViewById(R.id.ll_pb);
		ll_list.setVisibility(View.GONE);
		ll_list2.setVisibility(View.GONE);
		ll_pd.setVisibility(View.VISIBLE);

		// "other" limits results to one property via c_id and relabels the area button;
		// "brokerhouse" limits them to a broker via uid; "housesearch" passes a keyword. In all
		// three modes the search box is replaced by a title.
		if (intent_flag != null) {
			if (intent_flag.equals("other")) {
				c_id = getIntent().getStringExtra("c_id");
				String title = getIntent().getStringExtra("property_name");
				tv_title.setText(title);
				tb_area.setText("房型");
				tb_area.setTextOn("房型");
				tb_area.setTextOff("房型");
				rb_build.setVisibility(View.GONE);
			} else if (intent_flag.equals("brokerhouse")) {
				uid = getIntent().getStringExtra("uid");
				String title = getIntent().getStringExtra("broker_name");
				tv_title.setText(title + "的微店铺");
				String str = "小区";
				tb_area.setText(str);
				tb_area.setTextOff(str);
				tb_area.setTextOn(str);
			} else if (intent_flag.equals("housesearch")) {
				keyword = getIntent().getStringExtra("keywords");
				tv_title.setText(keyword);
			}
			tv_search.setVisibility(View.GONE);
			tv_title.setVisibility(View.VISIBLE);
		} else {
			uid = "";
			c_id = "";
			keyword = "";
			tv_title.setVisibility(View.GONE);
			tv_search.setVisibility(View.VISIBLE);
		}
		// The handler must exist before httpconnection, because the worker threads post their
		// replies to it.
		getFitmentArray();
		all_house_list = new ArrayList<HouseInfo>();
		handler = new Handler(this);
		httpconnection();
	}

	private void registerListener() {
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the search screen only in the default and "housesearch" modes.
				if (intent_flag == null
						|| (!intent_flag.equals("other") && !intent_flag
								.equals("brokerhouse"))) {
					Intent intent = new Intent(ConditionActivity.this,
							SearchHouseActivity.class);
					startActivity(intent);
				}

			}
		});

		// Checking the area button unchecks the other two first; their listeners then run with
		// false and hide their lists, so the lists are shown here only after that.
		tb_area.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0,
					boolean isalbe) {

				if (isalbe) {
					flag = 0;
					tb_area.setTextColor(getResources().getColor(
							R.color.orange_background));
					tb_more.setChecked(false);
					tb_price.setChecked(false);
					listView2.setVisibility(View.GONE);
					// In "other" mode the area drop-down lists house types from build_list instead
					// of areas.
					if (intent_flag != null && intent_flag.equals("other")) {
						if (buildlist != null) {
							buildAdapter = new ArrayAdapter<String>(
									ConditionActivity.this,
									R.layout.textview2, buildlist);
							if (build_value != 0) {
								buildAdapter
										.setSelectPosition(build_position);
							}
							listView1.setAdapter(buildAdapter);
							ll_list.setVisibility(View.VISIBLE);
						} else{
							addBuildList();
						}
					} else if (intent_flag != null
							&& intent_flag.equals("brokerhouse")) {
						// community_list and str_list are filled only once a reply carrying a
						// "community" key has been parsed; before that the drop-down stays hidden.
						if (community_list != null && str_list != null) {
							ArrayAdapter<String> adapter = new ArrayAdapter<String>(
									ConditionActivity.this, R.layout.textview2,
									str_list);
							listView1.setAdapter(adapter);
							ll_list.setVisibility(View.VISIBLE);
						} else{
							ll_list.setVisibility(View.GONE);
						}
					} else {
						addPlateList();
					}

				} else {
					tb_area.setTextColor(getResources().getColor(
							R.color.text_color));
					ll_list.setVisibility(View.GONE);
				}
			}
		});

		tb_more.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean checked) {
				// Hides the single-column drop-down first, because the More panel uses ll_list2
				// instead.
				ll_list.setVisibility(View.GONE);
				if (checked) {
					flag = 1;
					tb_area.setChecked(false);
					tb_price.setChecked(false);
					tb_more.setTextColor(getResources().getColor(
							R.color.orange_background));
					ll_list2.setVisibility(View.VISIBLE);
					// In "other" mode the build tab is hidden in initView, so the panel opens on
					// the acreage tab.
					if (intent_flag != null && intent_flag.equals("other")) {
						rb_acreage.setChecked(true);
						if (acreageAdapter != null && acreage_position > 0) {
							acreageAdapter
									.setSelectPosition(acreage_position);
							acreageAdapter.notifyDataSetChanged();
						}

						// Each tab's text turns orange while its filter holds a non-zero value, so
						// active filters stay visible when the panel reopens.
						if (acreage_value != 0) {
							rb_acreage.setTextColor(getResources().getColor(
									R.color.orange_background));
						} else {
							rb_acreage.setTextColor(getResources().getColor(
									R.color.text_color));
						}
						if (fitment_value != 0) {
							rb_fitment.setTextColor(getResources().getColor(
									R.color.orange_background));
						} else {
							rb_fitment.setTextColor(getResources().getColor(
									R.color.text_color));
						}
						if (housetype_value != 0) {
							rb_housetype.setTextColor(getResources().getColor(
									R.color.orange_background));
						} else {
							rb_housetype.setTextColor(getResources().getColor(
									R.color.text_color));
						}
					} else {
						// Outside "other" mode the panel opens on the build tab and restores its
						// last selected row.
						rb_build.setChecked(true);
						if (build_value != 0 && buildAdapter != null) {
							buildAdapter.setSelectPosition(build_position);
							buildAdapter.notifyDataSetChanged();
						}

						if (acreage_value != 0) {
							rb_acreage.setTextColor(getResources().getColor(
									R.color.orange_background));
						} else {
							rb_acreage.setTextColor(getResources().getColor(
									R.color.text_color));
						}

						if (build_value != 0) {
							rb_build.setTextColor(getResources().getColor(
									R.color.orange_background));
						} else {
							rb_build.setTextColor(getResources().getColor(
									R.color.text_color));
						}

						if (fitment_value != 0) {
							rb_fitment.setTextColor(getResources().getColor(
									R.color.orange_background));
						} else {
							rb_fitment.setTextColor(getResources().getColor(
									R.color.text_color));
						}
						if (housetype_value != 0) {
							rb_housetype.setTextColor(getResources().getColor(
									R.color.orange_background));
						} else {
							rb_housetype.setTextColor(getResources().getColor(
									R.color.text_color));
						}
					}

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
					tb_area.setChecked(false);
					tb_more.setChecked(false);
					tb_price.setTextColor(getResources().getColor(
							R.color.orange_background));
					ll_list.setVisibility(View.VISIBLE);
					listView2.setVisibility(View.GONE);
					addPriceList();
				} else {
					tb_price.setTextColor(getResources().getColor(
							R.color.text_color));
					ll_list.setVisibility(View.GONE);
				}

			}
		});

		// Each tab listener clears the other three tabs and sets rb_flag, so a later listView3
		// click knows which list it is indexing. If the list is not built yet, the add*List method
		// builds it.
		rb_acreage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean check) {
				if (check) {
					rb_flag = 2;
					rb_build.setChecked(false);
					rb_housetype.setChecked(false);
					rb_fitment.setChecked(false);
					if (acreagelist != null) {
						acreageAdapter = new ArrayAdapter<String>(
								ConditionActivity.this, R.layout.textview,
								acreagelist);
						if (acreage_value != 0) {
							acreageAdapter
									.setSelectPosition(acreage_position);
						}
						listView3.setAdapter(acreageAdapter);
					} else{
						addAcreageList();
					}
				}
			}
		});

		rb_build.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean check) {
				if (check) {
					rb_flag = 1;
					rb_acreage.setChecked(false);
					rb_housetype.setChecked(false);
					rb_fitment.setChecked(false);
					if (buildlist != null) {
						buildAdapter = new ArrayAdapter<String>(
								ConditionActivity.this, R.layout.textview,
								buildlist);
						if (build_value != 0) {
							buildAdapter.setSelectPosition(build_position);
						}
						listView3.setAdapter(buildAdapter);
					} else{
						addBuildList();
					}
				}
			}
		});

		rb_housetype.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean check) {
				if (check) {
					rb_flag = 3;
					rb_acreage.setChecked(false);
					rb_build.setChecked(false);
					rb_fitment.setChecked(false);
					if (housetypelist != null) {
						ArrayAdapter<String> adapter = new ArrayAdapter<String>(
								ConditionActivity.this, R.layout.textview,
								housetypelist);
						if (housetype_value != 0) {
							adapter.setSelectPosition(housetype_position);
						}
						listView3.setAdapter(adapter);
					}else{
						addHouseTypeList();
					}
				}
			}
		});

		rb_fitment.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean check) {
				if (check) {
					rb_flag = 4;
					rb_acreage.setChecked(false);
					rb_build.setChecked(false);
					rb_housetype.setChecked(false);
					// A new JSONAdapter is made on each visit and marked with the saved fitment
					// row when a fitment filter is set.
					if (fitment_array != null) {
						JSONAdapter jsonAdapter = new JSONAdapter(
								ConditionActivity.this, fitment_array,
								R.layout.textview, new String[] { "name" },
								new int[] { R.id.tv });
						if (fitment_value != 0) {
							jsonAdapter.setSelectPosition(fitment_position);
						}
						listView3.setAdapter(jsonAdapter);
					}else{
						getFitmentArray();
					}
				}
			}
		});

		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position,
					long arg3) {
				String str = "";
				// flag tells which list fills listView1: 0 for area, community or house type
				// depending on the mode, and 2 for price.
				switch (flag) {
				case 0:
					if (intent_flag != null
							&& intent_flag.equals("brokerhouse")) {
						if (community_list != null && str_list != null) {
							str = "小区";
							// str_list has the "不限" entry at row 0, so row n maps to
							// community_list entry n-1; for example, row 2 takes the CID of
							// community_list.get(1).
							if (position == 0) {
								area_id = "";
								str = "小区";
								c_id = "";
							} else if (position >= 1) {
								str = str_list.get(position);
								c_id = community_list.get(position - 1)
										.getCID();
							}
							listView2.setVisibility(View.GONE);
							tb_area.setText(str);
							tb_area.setTextOn(str);
							tb_area.setTextOff(str);
							// toggle() unchecks the button, whose listener then closes the
							// drop-down and restores the normal text colour.
							tb_area.toggle();
							page=1;
							ll_pd.setVisibility(View.VISIBLE);
							httpconnection();
						}
					} else if (intent_flag != null
							&& intent_flag.equals("other")) {
						if (buildlist != null) {
							str = "房型";
							if (position == 0) {
								area_id = "";
								str = "房型";
								build_value = 0;
								build_position = 0;
							} else if (position >= 1) {
								// buildlist has "不限" at row 0, so row n reads
								// HttpGetJson.build_list entry n-1; build_position keeps n so the
								// row can be highlighted again later.
								str = buildlist.get(position);
								build_value = HttpGetJson.build_list.get(
										position - 1).getValue();
								build_position = position;
							}
							listView2.setVisibility(View.GONE);
							tb_area.setText(str);
							tb_area.setTextOn(str);
							tb_area.setTextOff(str);
							tb_area.toggle();
							page=1;
							ll_pd.setVisibility(View.VISIBLE);
							httpconnection();
						}
					} else {
						if (HttpGetJson.plate_list != null) {

							// plate_list is indexed by the row itself: row 0 clears the area, row
							// 1 opens the distance choices in listView2, and row 3, for example,
							// sets area_id from plate_list.get(3) and lists that area's child
							// plates. Only row 0 requests data right away; the other rows wait for
							// a listView2 click.
							if (position == 0) {
								isdistance = false;
								area_id = "";
								plate_id = "";
								str = "区域";
								listView2.setVisibility(View.GONE);

								tb_area.setText(str);
								tb_area.setTextOn(str);
								tb_area.setTextOff(str);
								tb_area.toggle();
								page=1;
								ll_pd.setVisibility(View.VISIBLE);
								httpconnection();
							} else if (position == 1) {
								area_id = "";
								isdistance = true;
								listView2.setVisibility(View.VISIBLE);
								if (jsonAdapter == null) {
									jsonAdapter = new JSONAdapter(
											ConditionActivity.this,
											HttpGetJson.distance_list,
											R.layout.textview,
											new String[] { "name" },
											new int[] { R.id.tv });
								} else {
									jsonAdapter.notifyDataSetChanged();
								}

								listView2.setAdapter(jsonAdapter);
							} else if (position > 1) {
								isdistance = false;
								area_id = HttpGetJson.plate_list.get(position)
										.getPlateID();
								ConditionActivity.this.position = position;
								childList = HttpGetJson.plate_list
										.get(position).getChildPlate();
								getChildStringList(childList);
								listView2.setVisibility(View.VISIBLE);
								ArrayAdapter<String> adapter = new ArrayAdapter<String>(
										ConditionActivity.this,
										R.layout.textview2, childStringList);
								listView2.setAdapter(adapter);
							}

							// plateAdapter is created only by addPlateList, which runs when the
							// area button opens in the default mode.
							plateAdapter.setSelectedPosition(position);
							plateAdapter.notifyDataSetChanged();

						}
					}

					break;
				case 2:
					// priceList is indexed by the row itself; row 0 clears the price filter and
					// restores the price label.
					if (position == 0) {
						str = "价格";
						price_value = 0;
					} else if (position >= 1) {
						str = HttpGetJson.priceList.get(position).getName();
						price_value = HttpGetJson.priceList.get(position).getValue();
					}
					tb_price.setText(str);
					tb_price.setTextOn(str);
					tb_price.setTextOff(str);
					tb_price.toggle();
					page=1;
					ll_pd.setVisibility(View.VISIBLE);
					httpconnection();

					break;

				default:
					break;
				}
			}
		});

		listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position,
					long arg3) {
				
				String str = "";
				// In distance mode row 0 gives distance 1, row 1 gives distance 2, and so on.
				if (isdistance) {
					Object obj = HttpGetJson.distance_list.optJSONObject(
							position).opt("name");
					str = obj == null ? "" : obj.toString();
					distance = position + 1;
				} else {
					// Rows match the child plate list directly, because getChildStringList adds no
					// header; row 0 keeps the whole area (plate_id cleared) and shows the parent's
					// name on the button.
					if (position >= 1 && ConditionActivity.this.position >= 1) {
						str = HttpGetJson.plate_list
								.get(ConditionActivity.this.position)
								.getChildPlate().get(position).getPlateName();
						plate_id = HttpGetJson.plate_list.get(
								ConditionActivity.this.position).getChildPlate()
								.get(position).getPlateID();
					} else if (position == 0) {
						plate_id = "";
						str = HttpGetJson.plate_list.get(
								ConditionActivity.this.position).getPlateName();
					} else {
						plate_id = "";
						str = "区域";
					}

				}
				tb_area.setText(str);
				tb_area.setTextOn(str);
				tb_area.setTextOff(str);
				tb_area.toggle();
				page=1;
				ll_pd.setVisibility(View.VISIBLE);
				httpconnection();
			}
		});

		listView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				
				// Build, acreage and house-type lists carry a "不限" header, so row n reads source
				// entry n-1; fitment_array already holds its header, so it is read at row n. Row 0
				// clears that filter.
				switch (rb_flag) {
				case 1:
					if (buildlist != null) {
						if (position == 0) {
							build_value = 0;
							build_str = "";
							build_position = 0;
						} else {
							build_str = buildlist.get(position);
							build_value = HttpGetJson.build_list.get(
									position - 1).getValue();
							build_position = position;
						}
					}
					break;
				case 2:
					if (acreagelist != null) {
						if (position == 0) {
							acreage_value = 0;
							acreage_str = "";
							acreage_position = position;
						} else {
							acreage_str = acreagelist.get(position);
							acreage_value = HttpGetJson.acreage_list.get(
									position - 1).getValue();
							acreage_position = position;
						}
					}
					break;
				case 3:
					if (housetypelist != null) {
						if (position == 0) {
							housetype_value = 0;
							housetype_str = "";
							housetype_position = position;
						} else {
							housetype_str = housetypelist.get(position);
							housetype_value = HttpGetJson.housetype_list.get(
									position - 1).getValue();
							housetype_position = position;
						}
						
					}
					break;
				case 4:
					if (fitment_array != null) {
						if (position == 0) {
							fitment_value = 0;
							fitment_str = "";
							fitment_position = position;
						} else {
							// If the entry has no "name", the value is dropped as well, so a
							// nameless entry behaves like no filter.
							JSONObject json = fitment_array.optJSONObject(position);
							Object obj = json.opt("name");
							int value = json.optInt("value");
							fitment_str = obj == null ? "" : obj.toString();
							fitment_value = obj == null ? 0 : value;
							fitment_position = position;
						}
						
					}
					
					break;

				default:
					break;
				}
				
				// The button shows every active More label joined by spaces; for example, acreage
				// "A" alone gives " A  ", trimmed to "A", and no labels at all fall back to "更多".
				String str = build_str+" "+acreage_str+" "+fitment_str+" "+housetype_str;
				str = str.trim();
				if(str.equals("")){
					str= "更多";
				}
				tb_more.setText(str);
				tb_more.setTextOff(str);
				tb_more.setTextOn(str);
				tb_more.toggle();
				page=1;
				ll_pd.setVisibility(View.VISIBLE);
				httpconnection();
			}
		});
		house_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				
				// Pull-down reloads from page 1 and stamps the refresh label with the current date
				// and time.
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				page = 1;
				httpconnection();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				
				// Pull-up always requests the next page; islast only changes the label, and an
				// empty page keeps page at its increased value.
				if(islast){
					refreshView.getLoadingLayoutProxy().setRefreshingLabel("没有更多了！");
				}else{
					refreshView.getLoadingLayoutProxy().setRefreshingLabel("正在载入...");
				}
				page++;
				httpconnection();
			}
			
		});
		house_listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> adapterview, View arg1,
					int pos, long arg3) {
				
				// Positions are offset by the refresh list's header row, so pos-1 indexes
				// all_house_list.
				String house_id = all_house_list.get(pos-1).getHouseID();
				// Move the viewed house to the front of the browsing history
				if(!UIData.hasAddID(house_id, sp)){
					house_id+=","+sp.getString("history", "");
				}else{
					house_id+=","+sp.getString("history", "").replace(house_id+",", "");
				}
				sp.edit().putString("history", house_id).commit();
				Intent intent = new Intent(ConditionActivity.this,HouseDetailActivity.class);
				intent.putExtra("house_id", all_house_list.get(pos - 1).getHouseID());
				intent.putExtra("img_url", all_house_list.get(pos - 1).getPhotoUrl());
				intent.putExtra("uid", uid);
				startActivity(intent);
			}
			
		});
	}

	/**
	 * Fills the house-type tab; if HttpGetJson has no list yet, it re-parses the cached
	 * LOADINGSTRING through setConditionList and tries again, up to the shared limit in times.
	 * With an empty cache nothing is shown.
	 */
	protected void addHouseTypeList() {
		
		if (HttpGetJson.housetype_list != null) {
			getHouseTypeList(HttpGetJson.housetype_list);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					ConditionActivity.this, R.layout.textview, housetypelist);
			listView3.setAdapter(adapter);
		} else {
			String loadingstr = sp.getString(SharedPreferencesInfo.LOADINGSTRING, "");
			if(!loadingstr.equals("") && times<3){
				times++;
				HttpGetJson.getinstance().setConditionList(loadingstr);
				addHouseTypeList();
			}
		}
	}

	/**
	 * Same reload pattern as addHouseTypeList; the new adapter is kept in acreageAdapter so
	 * tb_more can re-mark the saved row later.
	 */
	protected void addAcreageList() {
		
		if (HttpGetJson.acreage_list != null) {
			getAcreageList(HttpGetJson.acreage_list);
			acreageAdapter = new ArrayAdapter<String>(ConditionActivity.this,
					R.layout.textview, acreagelist);
			if (acreage_value != 0) {
				acreageAdapter.setSelectPosition(acreage_position);
			}
			listView3.setAdapter(acreageAdapter);
		} else {
			String loadingstr = sp.getString(SharedPreferencesInfo.LOADINGSTRING, "");
			if(!loadingstr.equals("") && times<3){
				times++;
				HttpGetJson.getinstance().setConditionList(loadingstr);
				addAcreageList();
			}
		}
	}

	/**
	 * Requires a non-empty price list; no header is added, because listView1 clicks index
	 * priceList directly.
	 */
	private void addPriceList() {

		if (HttpGetJson.priceList != null && HttpGetJson.priceList.size()>0) {
			PriceAdapter adaper = new PriceAdapter(ConditionActivity.this,
					HttpGetJson.priceList);
			listView1.setAdapter(adaper);
		}else{
			String loadingstr = sp.getString(SharedPreferencesInfo.LOADINGSTRING, "");
			if(!loadingstr.equals("") && times<3){
				times++;
				HttpGetJson.getinstance().setConditionList(loadingstr);
				addPriceList();
			}
		}
	}

	/**
	 * In "other" mode the house types fill listView1 inside the area drop-down and this method
	 * controls that drop-down's visibility; otherwise they fill listView3 under More.
	 */
	private void addBuildList() {
		
		if (intent_flag != null && intent_flag.equals("other")) {
			if (HttpGetJson.build_list != null) {
				getBuildList(HttpGetJson.build_list);
				buildAdapter = new ArrayAdapter<String>(
						ConditionActivity.this, R.layout.textview2, buildlist);
				if (build_value != 0) {
					buildAdapter.setSelectPosition(build_position);
				}
				listView1.setAdapter(buildAdapter);
				ll_list.setVisibility(View.VISIBLE);
			} else {
				ll_list.setVisibility(View.GONE);
				String loadingstr = sp.getString(SharedPreferencesInfo.LOADINGSTRING, "");
				if(!loadingstr.equals("") && times<3){
					times++;
					HttpGetJson.getinstance().setConditionList(loadingstr);
					addBuildList();
				}
			}

		} else {
			if (HttpGetJson.build_list != null) {
				getBuildList(HttpGetJson.build_list);
				buildAdapter = new ArrayAdapter<String>(
						ConditionActivity.this, R.layout.textview, buildlist);
				if (build_value != 0) {
					buildAdapter.setSelectPosition(build_position);
				}
				listView3.setAdapter(buildAdapter);
			} else {
				String loadingstr = sp.getString(SharedPreferencesInfo.LOADINGSTRING, "");
				if(!loadingstr.equals("") && times<3){
					times++;
					HttpGetJson.getinstance().setConditionList(loadingstr);
					addBuildList();
				}
			}
		}
	}

	/**
	 * The adapter is created once and reused, so the selection set by listView1 clicks stays in
	 * place when the drop-down reopens.
	 */
	private void addPlateList() {
		
		if (HttpGetJson.plate_list != null) {

			
			if (plateAdapter == null) {
				plateAdapter = new PlateAdapter(this, HttpGetJson.plate_list);
			} else {
				plateAdapter.notifyDataSetChanged();
			}
			listView1.setAdapter(plateAdapter);
			ll_list.setVisibility(View.VISIBLE);
		
		} else {
			ll_list.setVisibility(View.GONE);
			String loadingstr = sp.getString(SharedPreferencesInfo.LOADINGSTRING, "");
			if(!loadingstr.equals("") && times<3){
				times++;
				HttpGetJson.getinstance().setConditionList(loadingstr);
				addPlateList();
			}
		}

	}
	
	/**
	 * put(0, json) places the "不限" entry first, and the loaded entries are appended after it, so
	 * row n of the list is index n of fitment_array.
	 */
	private void getFitmentArray() {
		if(HttpGetJson.fitment_list != null){
			try {
				JSONObject json = new JSONObject();
				json.put("name", "不限");
				json.put("value", 0);
				fitment_array.put(0,json);
				for (int i = 0; i < HttpGetJson.fitment_list.length(); i++) {
					fitment_array.put(HttpGetJson.fitment_list.get(i));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			String loadingstr = sp.getString(SharedPreferencesInfo.LOADINGSTRING, "");
			if(!loadingstr.equals("") && times<3){
				times++;
				HttpGetJson.getinstance().setConditionList(loadingstr);
				getFitmentArray();
			}
		}
		
	}

	/**
	 * Prepends "不限", so each label sits one row after its BuildInfo entry; getAcreageList and
	 * getHouseTypeList follow the same rule.
	 */
	private void getBuildList(List<BuildInfo> list) {
		buildlist = new ArrayList<String>();
		buildlist.add("不限");
		for (int i = 0; i < list.size(); i++) {
			String s = list.get(i).getName();
			buildlist.add(s);
		}
	}

	/**
	 * Distance mode needs coordinates: with a known position it queries nearby houses; otherwise
	 * it starts location and waits for onReceiveLocation to call back in. All other modes start a
	 * new ConditionThread on each call.
	 */
	private void httpconnection() {

		if (isdistance) {
			if (UIData.lat != 0 && UIData.lng != 0) {
				NearbyThread nt = new NearbyThread();
				nt.start();
			} else {
				EcenApplication.getInstance().startLocation();
				EcenApplication.getInstance().startLocation();
				EcenApplication.getInstance().setLocationListener(this);
			}

		} else {
			mThread = null;
			mThread = new ConditionThread();
			mThread.start();
		}

	}

	/**
	 * No header row is added here, so listView2 rows line up with the child plates one to one.
	 */
	private void getChildStringList(List<PlateInfo> childList) {
		childStringList = new ArrayList<String>();
		for (int i = 0; i < childList.size(); i++) {
			String s = childList.get(i).getPlateName();
			childStringList.add(s);
		}
	}

	private void getAcreageList(List<AcreageInfo> list) {
		acreagelist = new ArrayList<String>();
		acreagelist.add(0, "不限");
		for (int i = 0; i < list.size(); i++) {
			String s = list.get(i).getName();
			acreagelist.add(s);
		}
	}

	private void getHouseTypeList(List<HouseType> list) {
		housetypelist = new ArrayList<String>();
		housetypelist.add("不限");
		for (int i = 0; i < list.size(); i++) {
			String s = list.get(i).getName();
			housetypelist.add(s);
		}
	}

	/**
	 * Runs on the main thread from handleMessage and always replaces house_list. If the JSON fails
	 * part-way, the entries parsed so far are kept and message 1 is still posted, so the loading
	 * ends either way.
	 */
	private void parserJson(String str) {

		house_list = new ArrayList<HouseInfo>();
		try {
			JSONObject jsonObject = new JSONObject(str);
			String list = jsonObject.getString("house_list");
			// Only replies that carry a "community" key refresh the community drop-down used in
			// "brokerhouse" mode.
			if(jsonObject.has("community")){
				community = jsonObject.getString("community");
				parserCommunityList(community);
			}
			JSONArray jsonArray = new JSONArray(list);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject object = jsonArray.getJSONObject(i);
				HouseInfo info = new HouseInfo();
				info.setHouseID(object.optString("house_id"));
				info.setCID(object.optString("c_id"));
				info.setTitle(object.optString("title"));
				info.setPropertyName(object.optString("property_name"));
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
		Message msg = new Message();
		msg.what = 1;
		handler.sendMessage(msg);
	}

	/**
	 * str_list gets "不限" at index 0 and then one name per community, so str_list row n matches
	 * community_list entry n-1. A missing key throws and stops the loop, keeping the earlier
	 * entries.
	 */
	private void parserCommunityList(String community) {
		community_list = new ArrayList<CommunityInfo>();
		str_list = new ArrayList<String>();
		str_list.add(0, "不限");
		try {
			JSONArray array = new JSONArray(community);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				CommunityInfo info = new CommunityInfo();
				String pn = object.getString("property_name");
				info.setHouseNum(object.getString("house_num"));
				info.setCID(object.getString("c_id"));
				info.setUserID(object.getString("user_id"));
				info.setPropertyName(pn);
				str_list.add(pn);
				community_list.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Message 0 means a reply has been stored in data and is parsed here; parserJson then posts
	 * message 1, which merges house_list into the shown list. An empty data string, a failed
	 * request, only ends the loading.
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
			// Page 1 replaces the shown list; later pages append to it.
			if(page == 1){
				all_house_list.clear();
			}
			if (house_list != null) {
				
				// An empty first page still notifies the adapter so the cleared list is drawn, and
				// islast stays false so pulling up keeps trying.
				if(house_list.size() == 0 && page == 1){
					if (houseAdapter != null) {
						houseAdapter.notifyDataSetChanged();
					}
					Toast.makeText(getApplicationContext(), "没有找到相关数据！", Toast.LENGTH_SHORT).show();
					islast = false;
					return false;
				}else if(house_list.size() == 0 && page > 1){
					Toast.makeText(getApplicationContext(), "没有更多数据！", Toast.LENGTH_SHORT).show();
					islast = true;
					return false;
				}
				islast = false;
				all_house_list.addAll(house_list);
			}
			
			// The adapter is created on the first reply and keeps a reference to all_house_list,
			// which is then changed in place and refreshed with notifyDataSetChanged.
			if (houseAdapter == null) {
				houseAdapter = new HouseAdapter(this, all_house_list);
				house_listview.setAdapter(houseAdapter);
			} else {
				houseAdapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
		return true;
	}
	

	/**
	 * Reads the current filter fields on a worker thread when it runs, so a change made before it
	 * starts is included in the request.
	 */
	private class ConditionThread extends Thread {

		@Override
		public void run() {
			super.run();
			data = HttpGetJson.getinstance().getSecondHandHouseList(
					0, area_id, plate_id, uid, price_value, build_value,
					acreage_value, fitment_value, housetype_value,
					keyword, page,c_id);
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
		}

	}

	/**
	 * Queries by the stored coordinates and the chosen distance instead of area, plate, uid or
	 * community.
	 */
	private class NearbyThread extends Thread {

		@Override
		public void run() {
			super.run();
			data = HttpGetJson.getinstance().getNearbyHouseList(
					String.valueOf(UIData.lat), String.valueOf(UIData.lng),
					distance, price_value, build_value, acreage_value,
					fitment_value, housetype_value, keyword, page);
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
		}

	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// After the first fix, location updates are stopped and the request is reissued;
		// isdistance is still true, so it now goes to NearbyThread.
		if (location != null) {
			UIData.lat = location.getLatitude();
			UIData.lng = location.getLongitude();
			EcenApplication.getInstance().stopLocation();
			httpconnection();
		}
	}

	@Override
	public void onReceivePoi(BDLocation arg0) {
		
	}
}
