/*
 * Shows a map of communities with housing for sale, plus a filterable, paged list of one chosen
 * community's houses. When the map loads or stops moving, a worker thread fetches the communities
 * inside the visible bounds and stores the reply in result. handleMessage then turns each
 * community into a marker labelled with its house count. Tapping a marker sets c_id and starts a
 * paged house request, whose reply passes through house_result and messages 1 and 2 into
 * all_house_list. Map searching runs only when the launching intent's "flag" extra is "housemain".
 */
package com.evdarex.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.evdarex.R;
import com.evdarex.activity.adapter.HouseAdapter;
import com.evdarex.activity.net.HttpGetJson;
import com.evdarex.app.EcenApplication;
import com.evdarex.bean.BuildInfo;
import com.evdarex.bean.CommunityInfo;
import com.evdarex.bean.HouseInfo;
import com.evdarex.util.SharedPreferencesInfo;
import com.evdarex.util.UIData;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HouseMapActivity extends BaseActivity implements Handler.Callback{
	private MapView mMapView = null;
	private MapController mMapController = null;
	// 地图操作回调
	MKMapViewListener mMapListener = null;

	/**
	 * Community markers, rebuilt by getItemFromNet and addItems; marker index i matches
	 * community_list entry i because addItems adds them in list order.
	 */
	MyOverlay mOverlay;
	/**
	 * Holds the single marker placed at the start point p.
	 */
	LocationOverlay mylocation;
	/**
	 * Start centre of the map in integer microdegrees, chosen in setUpMap.
	 */
	GeoPoint p;
	
	private TextView tv_header_title;
	private Button btn_back;
	/**
	 * Houses gathered across all loaded pages and shown by houseAdapter; cleared when page is 1,
	 * then extended with each page's house_list.
	 */
	private List<HouseInfo> all_house_list;
	/**
	 * Houses parsed from the latest reply only.
	 */
	private List<HouseInfo> house_list;
	/**
	 * Price filter labels, copied in order from HttpGetJson.priceList so row i matches entry i.
	 */
	private List<String> price_list;
	/**
	 * Room-type labels with "不限" added at index 0, so row i above 0 matches HttpGetJson.build_list
	 * entry i-1.
	 */
	private List<String> build_list;
	ToggleButton tbtn_price,tbtn_room;
	private LinearLayout ll_pb;
	private HouseAdapter houseAdapter;
	private PullToRefreshListView listView;
	/**
	 * Value of the "flag" extra; it may be null, so every comparison checks for null first.
	 */
	private String intent_flag = "";
	private RelativeLayout rl_list,rl_header,rl_filter_list;
	private TextView tv_property_name;
	private ListView lv_filter;
	/**
	 * One-based page of the house query; reset to 1 for a new filter or community and raised by
	 * one on each pull-up.
	 */
	private int page =1;
	/**
	 * Set in onDestroy so that handleMessage ignores replies arriving after the map is destroyed.
	 */
	private boolean is_finish = false;
	/**
	 * Tells the filter list's click handler which toggle opened it: 0 for price, 1 for room type,
	 * -1 before either is used.
	 */
	private int tb_flag = -1;
	/**
	 * True when the last page reply held no houses; it only changes the pull-up label.
	 */
	private boolean islast = false;
	/**
	 * Retry count shared by getPriceList and addBuildList, so together they reparse the cached
	 * conditions at most three times.
	 */
	private int times = 0;
	/**
	 * Latest house request thread; volatile so a finishing worker reads the newest assignment made
	 * on the UI thread.
	 */
	private volatile Thread houseThread;
	private List<CommunityInfo> community_list;
	Handler handler;
	String data,error_msg;
	int code;
	/**
	 * Raw replies written by worker threads before they post a message; read back on the UI thread
	 * in handleMessage.
	 */
	private String result,house_result;
	/**
	 * Bounds of the visible map in degrees, computed by getItemFromNet and read by
	 * getMapItemThread.
	 */
	protected double latfrom;
	protected double latto;
	protected double lngfrom;
	protected double lngto;
	/**
	 * Filter values sent with the house query; 0 means no filter.
	 */
	private int price;
	private int bedroom;
	/**
	 * Id of the tapped community; every house request reads it.
	 */
	private String c_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/**
		 * 使用地图sdk前需先初始化BMapManager. BMapManager是全局的，可为多个MapView共用，它需要地图模块创建前创建，
		 * 并在地图地图模块销毁后销毁，只要还有地图模块在使用，BMapManager就不应该销毁
		 */
		EcenApplication app = (EcenApplication) this.getApplication();
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(getApplicationContext());
			/**
			 * 如果BMapManager没有初始化则初始化BMapManager
			 */
			app.mBMapManager.init("YOUR_BAIDU_MAP_KEY",
					new EcenApplication.MyGeneralListener());
		}
		// Order matters: the map manager must exist before this layout creates the MapView,
		// setUpMap needs that view, and registerListener uses the views found by initView.
		setContentView(R.layout.map_layout);
		setUpMap();
		initView();
		registerListener();
		// Price labels are built now; room-type labels are built only when that toggle is first
		// checked.
		getPriceList();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag  = false;
		// While the house list is open, Back closes it and restores the header instead of leaving
		// the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& rl_list.getVisibility()==View.VISIBLE) {
			rl_list.setVisibility(View.GONE);
			rl_header.setVisibility(View.VISIBLE);
			flag =  true;
		}else{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	private void initView() {
		tv_header_title = (TextView)findViewById(R.id.tv_header_title);
		btn_back = (Button)findViewById(R.id.btn_back);
		
		tbtn_price = (ToggleButton)findViewById(R.id.tb_price);
		tbtn_room = (ToggleButton)findViewById(R.id.tb_room);
		
		rl_list = (RelativeLayout)findViewById(R.id.ll_list);
		rl_filter_list = (RelativeLayout)findViewById(R.id.rl_filter_list);
		
		ll_pb = (LinearLayout)findViewById(R.id.ll_pb);
		listView = (PullToRefreshListView)findViewById(R.id.pull_refresh_list);
		
		tv_property_name = (TextView)findViewById(R.id.tv_property_name);
		
		rl_header = (RelativeLayout)findViewById(R.id.rl_header);
		lv_filter = (ListView)findViewById(R.id.lv_filter);
		
		handler = new Handler(this);
		all_house_list = new ArrayList<HouseInfo>();
		intent_flag = getIntent().getStringExtra("flag");
		
		if(intent_flag!=null&&intent_flag.equals("housedetail")){
			
			tv_header_title.setText("房源位置");
			
		}else if(intent_flag!=null&&intent_flag.equals("housemain")){
			tv_header_title.setText("地图找房");
		}
		
	}
	
	private void registerListener() {
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {

			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// islast only changes the label; the next page is still requested.
				if(islast){
					refreshView.getLoadingLayoutProxy().setRefreshingLabel("没有更多了！");
				}else{
					refreshView.getLoadingLayoutProxy().setRefreshingLabel("正在载入...");
				}
				page+=1;
				(houseThread = new getHouseListThread()).start();
			}
			
		});
		
		// Checking one toggle unchecks the other, so only one filter list is shown and tb_flag
		// names the list that is open.
		tbtn_price.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					tb_flag = 0;
					tbtn_room.setChecked(false);
					rl_filter_list.setVisibility(View.VISIBLE);
					tbtn_price.setTextColor(getResources().getColor(R.color.orange_background));
					// An empty price_list leaves the previous adapter in place.
					if(!(price_list==null)&&price_list.size()>0){
						ArrayAdapter<String> adapter = new ArrayAdapter<String>(HouseMapActivity.this, R.layout.textview3, price_list);
						lv_filter.setAdapter(adapter);
					}
				}else{
					rl_filter_list.setVisibility(View.GONE);
					tbtn_price.setTextColor(getResources().getColor(R.color.text_color));
				}
			}
		});
		tbtn_room.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					tb_flag = 1;
					tbtn_price.setChecked(false);
					rl_filter_list.setVisibility(View.VISIBLE);
					tbtn_room.setTextColor(getResources().getColor(R.color.orange_background));
					if(!(build_list==null)){
						ArrayAdapter<String> adapter = new ArrayAdapter<String>(HouseMapActivity.this, R.layout.textview3, build_list);
						lv_filter.setAdapter(adapter);
					}else{
						// Room-type labels are built on first use.
						addBuildList();
					}
				}else{
					rl_filter_list.setVisibility(View.GONE);
					tbtn_room.setTextColor(getResources().getColor(R.color.text_color));
				}
				
			}
		});
		
		lv_filter.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (tb_flag) {
				case 0:
					String price_text = "";
					if(price_list!=null){
						// Row 0 clears the price filter; any other row takes both label and value
						// from HttpGetJson.priceList at the same index.
						if(position==0){
							price_text = "价格";
							price = 0;
						}else if(position>=1){
							price_text = HttpGetJson.priceList.get(position).getName();
							price = HttpGetJson.priceList.get(position).getValue();
						}
					}else{
						price_text = "价格";
						price = 0;
					}
					
					tbtn_price.setText(price_text);
					tbtn_price.setTextOn(price_text);
					tbtn_price.setTextOff(price_text);
					// Toggling unchecks the button, and its change listener hides the filter list.
					tbtn_price.toggle();
					// A new filter restarts at page 1, so handleMessage replaces the list rather
					// than appending.
					page = 1;
					ll_pb.setVisibility(View.VISIBLE);
					(houseThread = new getHouseListThread()).start();
					break;
				case 1:
					String build_text = "";
					if (build_list != null) {
						// Because build_list has the extra first row, tapping row 3 reads
						// HttpGetJson.build_list entry 2.
						if (position == 0) {
							bedroom = 0;
							build_text = "房型";
						} else {
							build_text = build_list.get(position);
							bedroom = HttpGetJson.build_list.get(position - 1)
									.getValue();
						}
					} else {
						bedroom = 0;
						build_text = "房型";
					}
					tbtn_room.setText(build_text);
					tbtn_room.setTextOn(build_text);
					tbtn_room.setTextOff(build_text);
					tbtn_room.toggle();

					page = 1;
					ll_pb.setVisibility(View.VISIBLE);
					(houseThread = new getHouseListThread()).start();
					break;
				default:
					break;
				}
				
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Closes any open filter list before leaving the screen.
				tbtn_price.setChecked(false);
				tbtn_room.setChecked(false);
				Intent intent = new Intent(HouseMapActivity.this,HouseDetailActivity.class);
				// Row positions are one past the all_house_list indices, so row 1 opens the first
				// house.
				intent.putExtra("house_id", all_house_list.get(position-1).getHouseID());
				intent.putExtra("img_url", all_house_list.get(position-1).getPhotoUrl());
				intent.putExtra("uid", "");
				startActivity(intent);
		
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Any scroll closes the open filter list.
				tbtn_price.setChecked(false);
				tbtn_room.setChecked(false);
			}
		});
	}
	protected void addBuildList() {
		// If the shared list is absent, the cached condition string is parsed again and the method
		// retries; an empty cache or three used retries leaves build_list unset.
		if(HttpGetJson.build_list!=null){
			getBuildList(HttpGetJson.build_list);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.textview3, build_list);
			lv_filter.setAdapter(adapter);
		}else{
			String condition = sp.getString(SharedPreferencesInfo.LOADINGSTRING, "");
			if(!condition.equals("")&&times<3){
				times++;
				HttpGetJson.getinstance().setConditionList(condition);
				addBuildList();
			}
		}
		
	}

	private void setUpMap() {
		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapController = mMapView.getController();
		// 得到mMapView的控制权,可以用它控制和驱动平移和缩放
		mMapController.enableClick(false);
		
		mMapController.setZoom(16);
		
		double cLat = 39.945;
		double cLon = 116.404;
		
		Intent intent = this.getIntent();
		// The x extra is longitude and y is latitude; GeoPoint takes integer microdegrees, so
		// 39.945 becomes 39945000.
		if (intent.hasExtra("x") && intent.hasExtra("y")) {
			// 当用intent参数时，设置中心点为指定点
			Bundle b = intent.getExtras();
			p = new GeoPoint((int) (b.getDouble("y") * 1E6),
					(int) (b.getDouble("x") * 1E6));
		} else if(UIData.lat!=0&&UIData.lng!=0){
			p = new GeoPoint((int) (UIData.lat * 1E6),
					(int) (UIData.lng * 1E6));
		} else {
			// 当不用intent参数时，设置中心点为默认点
			p = new GeoPoint((int) (cLat * 1E6), (int) (cLon * 1E6));
		}
		/**
		 * 创建自定义Overlay
		 */
		mOverlay = new MyOverlay(null, mMapView);
		
		// Passing no default marker works because each item is given its own marker and bounds.
		mylocation = new LocationOverlay(null, mMapView);
		OverlayItem item1 = new OverlayItem(p, "", null);
		Drawable mark = getResources().getDrawable(R.drawable.icon_gcoding_location);
		mark.setBounds(0, 0, mark.getIntrinsicWidth(), mark.getIntrinsicHeight());
		item1.setMarker(mark);
		mylocation.addItem(item1);
		
		// Clearing first leaves only these two overlays on the map.
		mMapView.getOverlays().clear();
		mMapView.getOverlays().add(mOverlay);
		mMapView.getOverlays().add(mylocation);
		
		mMapController.setCenter(p);
		mMapView.refresh();
		/**
		 * 为地图注册事件监听类
		 */
		mMapListener = new MKMapViewListener() {
			@Override
			/**
			 * 地图移动完成后回调此方法
			 */
			public void onMapMoveFinish() {
				// Each pan reloads the communities in the new view and closes the open house list.
				if(intent_flag!=null&&intent_flag.equals("housemain")){
					getItemFromNet();
					if(rl_list.getVisibility()==View.VISIBLE){
						rl_list.setVisibility(View.GONE);
					}
				}
				
			}

			@Override
			public void onMapAnimationFinish() {

			}

			/**
			 * 当调用过 mMapView.getCurrentMap()后，此回调会被触发 可在此保存截图至存储设备
			 * 
			 * @param b
			 */
			@Override
			public void onGetCurrentMap(Bitmap b) {

			}

			@Override
			public void onClickMapPoi(MapPoi mapPoiInfo) {
				// Shows the point's name and animates the map to it.
				if (mapPoiInfo != null) {
					String title = mapPoiInfo.strText;
					Toast.makeText(HouseMapActivity.this, title,
							Toast.LENGTH_SHORT).show();
					// 动画移动到指定位置
					mMapController.animateTo(mapPoiInfo.geoPt);
				}
			}

			@Override
			public void onMapLoadFinish() {
				Toast.makeText(HouseMapActivity.this, "地图加载完成", Toast.LENGTH_SHORT)
						.show();
				// The first search runs once tiles have loaded, so the visible span can be read.
				if(intent_flag!=null&&intent_flag.equals("housemain")){
					getItemFromNet();
				}
			}
		};
		mMapView.regMapViewListener(EcenApplication.getInstance().mBMapManager,
				mMapListener);
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();

	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		/**
		 * 在activity执行destroy时，释放地图资源
		 */
		mMapView.destroy();
		// Messages from worker threads that arrive after this point are dropped by handleMessage.
		is_finish = true;
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}
	/**
	 * Adds one marker per community, labelled with its house count such as "12套"; the marker at
	 * position gets the tapped icon, and -1 highlights none. Callers clear mOverlay first.
	 */
	private void addItems(int position) {
		for (int i = 0; i < community_list.size(); i++) {
			GeoPoint p = new GeoPoint(
					(int) (community_list.get(i).getLat() * 1E6),
					(int) (community_list.get(i).getLng() * 1E6));
			OverlayItem item = new OverlayItem(p,community_list.get(i).getHouseCount()+"套", community_list.get(i).getPropertyName());
			Drawable mark;
			// 选中的小区使用高亮图标
			if (position == i) {
				mark = createDrawable(
						BitmapFactory.decodeResource(getResources(),
								R.drawable.icon_gcoding_tap), community_list.get(i).getHouseCount()+"套");
			} else {
				mark = createDrawable(
						BitmapFactory.decodeResource(getResources(),
								R.drawable.icon_gcoding), community_list.get(i).getHouseCount()+"套");
			}
			// Bounds must be set on a drawable before the overlay can draw it.
			mark.setBounds(0, 0, mark.getIntrinsicWidth(),
					mark.getIntrinsicHeight());
			item.setMarker(mark);
			mOverlay.addItem(item);
		}
		mMapView.refresh();
	}
	/**
	 * Copies the icon into a new ARGB bitmap and writes the label over it in white 24-pixel text.
	 */
	private Drawable createDrawable(Bitmap bmp, String letter) {   
		int width = bmp.getWidth();
		int height = bmp.getHeight();
	    Bitmap imgTemp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);   
	    Canvas canvas = new Canvas(imgTemp);   
	        canvas.drawBitmap(bmp, 0f, 0f, null);
	//设置画笔的属性等 
	    Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);   
	    textPaint.setTextSize(24f);
	    textPaint.setTypeface(Typeface.DEFAULT);   
	    textPaint.setColor(Color.WHITE); 
	// 计算字符串宽度
	    int length = letter.length()*10*2;
	//然后在画布上的合适位置写入字符 
	    canvas.drawText(letter, (width-length)/2, height/2+5, textPaint);
	// 保存画布  
	    canvas.save();
	    canvas.restore();   
	// 转换为drawable返回  
	    return new BitmapDrawable(getResources(), imgTemp);   
	}
	
	/**
	 * 自定义Overlay
	 * 
	 * 
	 */
	class MyOverlay extends ItemizedOverlay<OverlayItem> {
		/**
		 * Default marker handed to the base overlay, as in the null passed by setUpMap.
		 */
		public MyOverlay(Drawable mark, MapView mapView) {
			super(mark, mapView);
		}

		@Override
		protected boolean onTap(int index) {
			// In detail mode markers only show a location, so taps pass through.
			if(intent_flag!=null&&intent_flag.equals("housedetail")){
				return false;
			}else{
			
			OverlayItem item = getItem(index);
			// With the list hidden, a tap opens that community; with the list open, it acts like a
			// map tap and closes the list.
			if(rl_list.getVisibility()==View.GONE){
				// Tap indexes beyond community_list are consumed without effect.
				if(!(index>=community_list.size())){
					c_id = String.valueOf(community_list.get(index).getC_ID());
					tv_property_name.setText(community_list.get(index).getPropertyName());
				
				// Markers are rebuilt so that only the tapped one is highlighted.
				mOverlay.removeAll();
				
				addItems(index);
				
				rl_header.setVisibility(View.GONE);
				rl_list.setVisibility(View.VISIBLE);
				ll_pb.setVisibility(View.VISIBLE);
				page = 1;
				(houseThread = new getHouseListThread()).start();
				
				mMapController.animateTo(item.getPoint());
				return true;
				}else{
					return true;
				}
			}else{
				return onTap(item.getPoint(),mMapView);
			}
			}
		}

		@Override
		public boolean onTap(GeoPoint pt, MapView mMapView) {
			if (rl_list.getVisibility() == View.VISIBLE) {
				rl_list.setVisibility(View.GONE);
				rl_header.setVisibility(View.VISIBLE);
				mOverlay.removeAll();
				addItems(-1);
				return true;
			} 
			return false;
		}
	}
	class LocationOverlay extends ItemizedOverlay<OverlayItem> {
		/**
		 * Holds only the start-point marker; taps are handled by the base overlay.
		 */
		public LocationOverlay(Drawable mark, MapView mapView) {
			super(mark, mapView);
		}

		@Override
		protected boolean onTap(int index) {
			return super.onTap(index);
		}

		@Override
		public boolean onTap(GeoPoint pt, MapView mMapView) {
			return super.onTap(pt, mMapView);	
		}
		
	}
	
	
	/**
	 * When HttpGetJson.priceList exists, its names are copied in order into a new price_list.
	 */
	private void getPriceList() {
		price_list = new ArrayList<String>();
		if(HttpGetJson.priceList!=null){
			for (int i = 0; i < HttpGetJson.priceList.size(); i++) {
				String price = HttpGetJson.priceList.get(i).getName();
				price_list.add(price);
			}
		}else{
			String conditionString = sp.getString(SharedPreferencesInfo.LOADINGSTRING, "");
			// Re-parses the cached condition string and tries again, at most three times in all; an
			// empty cache leaves price_list empty without retrying.
			if (!conditionString.equals("")&&times<3) {
				times++;
				HttpGetJson.getinstance().setConditionList(conditionString);
				getPriceList();
			} 
		}
		
	}
	/**
	 * Prepends the "不限" row, shifting each name one index past its entry in list.
	 */
	private void getBuildList(List<BuildInfo> list) {
		build_list = new ArrayList<String>();
		build_list.add("不限");
		for (int i = 0; i < list.size(); i++) {
			String buildName = list.get(i).getName();
			build_list.add(buildName);
		}
	}
	
	private void getItemFromNet(){
		// Old markers are removed before the request, so markers from an earlier view are not left
		// on the map while the reply is loading.
		mOverlay.removeAll();
		mMapView.refresh();
		GeoPoint p = mMapView.getMapCenter();
		// 地图可视区域的经纬度范围
		int latspan=0,lngspan=0;
		try {
			latspan = mMapView.getLatitudeSpan();
			lngspan = mMapView.getLongitudeSpan();
		} catch (NullPointerException e) {
			latspan = 0;
		}
		// Centre latitude 39945000 with a span of 20000 gives latfrom 39.935 and latto 39.955;
		// longitude works the same way.
		latfrom = (p.getLatitudeE6()-latspan/2)/1000000.0;
		latto = (p.getLatitudeE6()+latspan/2)/1000000.0;
		lngfrom = (p.getLongitudeE6()-lngspan/2)/1000000.0;
		lngto = (p.getLongitudeE6()+lngspan/2)/1000000.0;
		new getMapItemThread().start();
	}
	/**
	 * Writes the reply to result, then posts message 0 so that parsing and marker drawing happen
	 * on the UI thread.
	 */
	private class getMapItemThread extends Thread{
		@Override
		public void run() {
			super.run();
			result = HttpGetJson.getinstance().getMapListString(latfrom,latto,lngfrom,lngto);
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
		}
		
	}
	@Override
	public boolean handleMessage(Message msg) {
		if(is_finish){
			return false;
		}
		switch (msg.what) {
		case 0:
			// Map results are only applied when the response parsed without an error message;
			// error_msg is reset for each response.
			if(result!=null&&!result.equals("")){
				error_msg = "";
				parserResultString(result);
				if(error_msg==null||error_msg.equals("")){
					parserCommunityList();
					if(community_list!=null&&community_list.size()>0){
						addItems(-1);
					}
				}
			}
			break;
		case 1:
			// An empty reply just ends the spinner and the refresh, leaving the list as it was.
			if(house_result!=null&&!house_result.equals("")){
				parserJson(house_result);
				Message msg1 = new Message();
				msg1.what = 2;
				handler.sendMessage(msg1);
			} else {
				ll_pb.setVisibility(View.GONE);
				listView.onRefreshComplete();
			}
			break;
		case 2:
			ll_pb.setVisibility(View.GONE);
			listView.onRefreshComplete();
			// Page 1 replaces the list; later pages append to it.
			if(page==1){
				all_house_list.clear();
			}
			if(house_list!=null){
				// An empty page marks the end, which changes the next pull-up label.
				if(house_list.size()<=0){
					islast = true;
				}else{
					islast = false;
				}
				all_house_list.addAll(house_list);
				// The adapter is created once over all_house_list; after that, only a change
				// notice is needed.
				if(houseAdapter==null){
					houseAdapter = new HouseAdapter(HouseMapActivity.this, all_house_list);
					listView.setAdapter(houseAdapter);
				}else{
					houseAdapter.notifyDataSetChanged();
				}
			}
			break;
		}
		return true;
	}
	/**
	 * A code of 1 stores msg in error_msg and 0 stores the data text; other codes or a parse
	 * failure leave both fields unchanged.
	 */
	private void parserResultString(String result2) {
		try {
			JSONObject jsonObject = new JSONObject(result2);
			code = jsonObject.getInt("code");
			if(code==1){
				error_msg = jsonObject.getString("msg");
			}else if(code==0){
				data = jsonObject.getString("data");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Builds a fresh list from data; a missing required key stops parsing at that entry, keeping
	 * the earlier ones, and an entry without "lat" keeps its latitude unset.
	 */
	private void parserCommunityList(){
		community_list = new ArrayList<CommunityInfo>();
		try {
			JSONArray rjson = new JSONObject(data)
					.getJSONArray("community_list");
			for (int i = 0; i < rjson.length(); i++) {
				CommunityInfo info = new CommunityInfo();
				JSONObject json = rjson.getJSONObject(i);
				info.setAvg_Price(json.getString("avg_price"));
				info.setC_ID(json.getInt("c_id"));
				info.setF_Price(json.getString("f_price"));
				info.setHouseCount(json.getInt("housecount"));
				info.setPropertyName(json.getString("property_name"));
				if(json.has("lat")){
					info.setLat((float)json.getDouble("lat"));
				}
				info.setLng((float)(json.getDouble("lng")));
				community_list.add(info);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
	/**
	 * Runs the house query with the current price, bedroom, page and c_id values, which it reads
	 * from this thread.
	 */
	private class getHouseListThread extends Thread{
		@Override
		public void run() {
			super.run();
			String reply =HttpGetJson.getinstance().getSecondHandHouseList(0, "", "", "", price, bedroom, 0, 0, 0, "", page,c_id);
			// A request replaced by a newer one drops its reply.
			if (houseThread != this)
				return;
			house_result = reply;
			Message msg = new Message();
			msg.what = 1;
			handler.sendMessage(msg);
		}
	}
	/**
	 * Builds a fresh house_list; a missing price becomes NaN via optDouble, while any other
	 * missing key stops parsing and keeps the houses read so far.
	 */
	private void parserJson(String result2) {
		house_list = new ArrayList<HouseInfo>();
		try {
			JSONArray rArray = new JSONObject(result2)
					.optJSONArray("house_list");
			// optJSONArray returns null when "house_list" is missing, which ends the loop at once.
			for (int i = 0; rArray != null && i < rArray.length(); i++) {
				JSONObject json_house = rArray.getJSONObject(i);
				HouseInfo house_model = new HouseInfo();
				house_model
						.setHouseID(json_house.getString("house_id"));
				house_model.setCID(
						json_house.getString("c_id"));
				house_model.setTitle(
						json_house.getString("title"));
				house_model.setPropertyName(json_house
						.getString("property_name"));
				house_model.setPrice(json_house.optDouble("price"));
				house_model
						.setRoom(json_house.getString("room"));
				house_model.setPhotoUrl(json_house
						.getString("s_thumb"));
				house_model.setSquareInt(json_house
						.getInt("square_int"));
				house_list.add(house_model);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
}
