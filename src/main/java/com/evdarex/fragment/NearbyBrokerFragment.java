/*
 * Lists brokers near the device from a paged server query, with a 1–3 distance filter and
 * pull-to-refresh paging. A radio change, a resume with an empty list, a pull or a location fix
 * sets page and starts NearbyBrokerThread, which stores the raw reply in result and posts message
 * 0. handleMessage parses it on the main thread through parserJson and parserData into broker_list
 * and posts 1 or 4; case 1 appends to all_broker_list, which backs the adapter, and endLoading
 * rolls page back. While UIData has no coordinates, a location request is made first and
 * onReceiveLocation starts the fetch.
 */
package com.evdarex.fragment;

import android.app.Activity;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.evdarex.R;
import com.evdarex.activity.adapter.BrokerAdapter;
import com.evdarex.activity.net.HttpGetJson;
import com.evdarex.app.EcenApplication;
import com.evdarex.bean.BrokerInfo;
import com.evdarex.ui.ConditionActivity;
import com.evdarex.util.UIData;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearbyBrokerFragment extends Fragment implements BDLocationListener,Handler.Callback{

	private Handler handler;
	/**
	 * Written by the worker thread, read by handleMessage case 0.
	 */
	private String result;
	private PullToRefreshListView listView;
	private RadioGroup rg_distance;
	private String keyword = "";
	/**
	 * Distance filter value 1, 2 or 3, set from the radio buttons and sent with each request.
	 */
	private int distance = 1;
	/**
	 * Page number, starting at 1; a pull up raises it, a failure rolls it back.
	 */
	private int page = 1;
	private BrokerAdapter adapter;
	private TextView tv_title;
	private Button btn_back;
	private LinearLayout ll_pb;
	private int code = -1;
	private String data;
	/**
	 * The last parsed page only; all_broker_list accumulates the pages shown.
	 */
	private List<BrokerInfo> broker_list;
	/**
	 * Same instance handed to BrokerAdapter, so it is changed in place and then notified rather
	 * than replaced.
	 */
	private List<BrokerInfo>  all_broker_list;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		btn_back = (Button) getView().findViewById(R.id.btn_back);
		tv_title = (TextView) getView().findViewById(R.id.tv_header_title);
		ll_pb = (LinearLayout) getView().findViewById(R.id.ll_pb);
		listView = (PullToRefreshListView) getView().findViewById(R.id.pull_refresh_list);
		rg_distance = (RadioGroup) getView().findViewById(R.id.rg_distance);

		tv_title.setText("周边经纪人");
		btn_back.setVisibility(View.GONE);
		all_broker_list = new ArrayList<BrokerInfo>();
		
		handler = new Handler(this);

		rg_distance.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// A new filter restarts at page 1, so the reply replaces the list in handleMessage
				// case 1.
				page = 1;
				ll_pb.setVisibility(View.VISIBLE);
				switch (checkedId) {
				case R.id.rbtn_1:
					distance = 1;
					break;

				case R.id.rbtn_2:
					distance = 2;
					break;

				case R.id.rbtn_3:
					distance = 3;
					break;
				}

				// Zero latitude and longitude are treated as no fix yet, so a location request
				// goes out first.
				if (UIData.lat != 0 && UIData.lng != 0) {
					NearbyBrokerThread nbt = new NearbyBrokerThread();
					nbt.start();
				} else {
					EcenApplication.getInstance().setLocationListener(
							NearbyBrokerFragment.this);
					EcenApplication.getInstance().startLocation();
				}
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (all_broker_list != null && all_broker_list.size() > 0) {
					// The code subtracts one from position to index all_broker_list, so position 1
					// maps to the first broker.
					String str= String.valueOf(all_broker_list.get(position - 1).getUserID());
					Intent intent = new Intent(getActivity(), ConditionActivity.class);
					intent.putExtra("flag", "brokerhouse");
					intent.putExtra("broker_name", all_broker_list.get(position - 1).getRealName());
					intent.putExtra("uid", str);
					startActivity(intent);
				}
			}
		});
		
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull down reloads page 1, which clears the list before the reply is added.
				page = 1;
				NearbyBrokerThread nbt = new NearbyBrokerThread();
				nbt.start();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull up asks for the next page, which is appended to the list.
				page++;
				NearbyBrokerThread nbt = new NearbyBrokerThread();
				nbt.start();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Loads only while the list is empty, so returning to the fragment keeps pages already
		// fetched.
		if (all_broker_list != null && all_broker_list.size() <= 0) {
			page = 1;
			ll_pb.setVisibility(View.VISIBLE);
			if (UIData.lat != 0 && UIData.lng != 0) {
				NearbyBrokerThread nbt = new NearbyBrokerThread();
				nbt.start();
			} else {
				EcenApplication.getInstance().setLocationListener(
						NearbyBrokerFragment.this);
				EcenApplication.getInstance().startLocation();
			}
		} 
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.nearby_broker_layout, container, false);
	}
	
	private class NearbyBrokerThread extends Thread {
		@Override
		public void run() {
			super.run();
			// distance and page are read when the thread runs, so they reflect the latest trigger.
			result = HttpGetJson.getinstance().getNearbyBrokerString(UIData.lat, UIData.lng, distance, page, keyword);
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Runs on the main thread from handleMessage; a code other than 0 or 1 posts nothing.
	 */
	private void parserJson(String str) {
		try {
			JSONObject jsonObject = new JSONObject(str);
			code = jsonObject.getInt("code");
			// Code 0 carries data; code 1 posts what 4, which ends the loading like a failure.
			if (code == 1) {
				Message msg = new Message();
				msg.what = 4;
				handler.sendMessage(msg);
			} else if (code == 0) {
				data = jsonObject.getString("data");
				parserData(data);
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(4);
		}
	}

	private void parserData(String data) {
		// A fresh list each call; a JSON error mid-array keeps the brokers parsed before it, and a
		// missing broker_list key leaves it empty.
		broker_list = new ArrayList<BrokerInfo>();
		try {
			JSONObject jsonObject = new JSONObject(data);
			JSONArray array = jsonObject.getJSONArray("broker_list");
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				BrokerInfo info = new BrokerInfo();
				info.setUserID(json.getInt("user_id"));
				info.setRealName(json.getString("realname"));
				info.setEmail(json.getString("email"));
				info.setHouseNum(json.getInt("house_num"));
				info.setDistance(json.getInt("distance"));
				info.setPhone(json.getString("phone"));
				info.setPhoto(json.getString("photo"));
				info.setDeptName(json.getString("dept_name"));
				info.setRoleName(json.getString("role_name"));
				broker_list.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			if (result != null && !result.equals("")) {
				parserJson(result);
			} else {
				if (getActivity() != null)
					Toast.makeText(getActivity(),"连接服务器失败！", Toast.LENGTH_SHORT).show();
				endLoading();
			}
			break;
		case 1:
			ll_pb.setVisibility(View.GONE);
			listView.onRefreshComplete();
			// Page 1 replaces what is shown; later pages append.
			if (page == 1) {
				all_broker_list.clear();
			}
			if (broker_list != null && broker_list.size() > 0 && getActivity() != null) {
				all_broker_list.addAll(broker_list);
				// The adapter is created on the first non-empty reply and reused for later ones.
				if (adapter == null) {
					adapter = new BrokerAdapter(getActivity(), all_broker_list);
					listView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
			} else {
				// An empty page shows "没有数据了！" (no more data); an empty page 1 also empties the list.
				if (page == 1 && adapter != null) {
					adapter.notifyDataSetChanged();
				}
				if (getActivity() != null) {
					Toast.makeText(getActivity().getApplicationContext(), "没有数据了！", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case 4:
			endLoading();
			break;
		default:
			break;
		}
		return true;
	}

	/** Ends the loading after a failed request or a code-1 reply. */
	private void endLoading() {
		ll_pb.setVisibility(View.GONE);
		listView.onRefreshComplete();
		// Rolls back the failed page so the next pull up asks for it again; page 3 failing goes
		// back to 2, and page 1 goes to 0 and is clamped to 1.
		page--;
		if (page < 1) {
			page = 1;
		}
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location != null) {
			// Stored in UIData so later filter changes and resumes fetch straight away.
			UIData.lat = location.getLatitude();
			UIData.lng = location.getLongitude();
			
			NearbyBrokerThread nbt = new NearbyBrokerThread();
			nbt.start();
		}
	}

	@Override
	public void onReceivePoi(BDLocation poi) {}

}
