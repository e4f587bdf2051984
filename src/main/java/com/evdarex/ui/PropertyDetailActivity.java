/*
 * Shows the details of one residential property: it reads an id from the launching intent, fetches
 * the detail JSON on a worker thread and returns control to the main thread through a Handler. The
 * handler works in two passes. Message 0 parses the fetched string into fields. Message 1, sent by
 * the parser, fills the text views and loads a static map image sized to the screen. The parsed id
 * and name are then passed on to list screens by the two buttons, and the coordinates go to a map
 * screen when the map image is tapped.
 */
package com.evdarex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evdarex.R;
import com.evdarex.activity.net.HttpGetJson;
import com.evdarex.app.EcenApplication;
import com.evdarex.bean.ImageInfo;
import com.evdarex.util.UIData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PropertyDetailActivity extends BaseActivity implements Handler.Callback{
	/**
	 * Id from the intent extra "c_id", used only for the request; the buttons instead pass on the
	 * "c_id" read back from the response, held in cid.
	 */
	private String c_id;//列表请求后获得的ID，用于查询详细信息
	private Button btn_back;//返回按钮
	private Button btn_house_traded;//查看正在交易的该物业的房源
	private Button btn_same_property;//查看普通房源
	private TextView tv_property_title;//物业名称
	private TextView tv_avg;//最新价格
	private TextView tv_avg_price;//价格行情   最新均价
	private TextView tv_property_address;//小区地址
	private TextView tv_house_type;//物业类型
	private TextView tv_time;//竣工时间
	private TextView tv_developers;//开发商
	private TextView tv_property;//物业
	private TextView tv_address;//地址
	private TextView tv_property_detail;//配套设施，小区详细描述
	private TextView tv_property_nearby;//周边环境
	private TextView tv_header_title;//头标题
	private ImageView iv_price;//趋势图
	private ImageView iv_map;//地图
	private EcenApplication app;
	private Handler handler;
	/**
	 * Raw response, written by the worker thread and read in handleMessage on the main thread. The
	 * thread assigns it before sending message 0, so it is set by the time that message is
	 * handled.
	 */
	public String data;//JSON字符串
	private String pinyin;
	private String cid;
	private String city_id;
	private String area_id;
	private String plate_id;
	private String property_name;
	private String thumb;
	private String property_usage;
	private String property_type;
	private String metro;
	private String avg_price;
	private String mgt_price;
	private String room;
	private String square;
	private String mod_date;
	private String complete_year;
	private String photo_num;
	private String sale_num;
	private String hire_num;
	private String is_display;
	private String address;
	private String dev_company;
	private String mgt_company;
	private String years;
	private String environment;
	private String transportation;
	private String business;
	private String entertainment;
	private String surface;
	private String framework;
	private String remark;
	private String map;
	/**
	 * Base of the static map image request; handleMessage appends center, size, zoom and marker
	 * parameters to it.
	 */
	private String static_map_url = "http://api.map.baidu.com/staticimage?";//静态地图URL
	/**
	 * Taken from the "x" and "y" members of the map object. They stay null when the response has
	 * no map, which leaves the map image unloaded and opens the map screen without coordinates.
	 */
	private String lat;
	private String lng;
	/**
	 * Map image size in pixels, set by getSize: the full display width, and 250dp converted to
	 * pixels.
	 */
	private int width;
	private int height;
	private ArrayList<ImageInfo> image_list;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.property_detail_layout);
		initView();
		registerListener();
		getSize();
	}
	private void initView(){
		btn_back = (Button)findViewById(R.id.btn_back);
		btn_house_traded = (Button)findViewById(R.id.btn_house_traded);
		btn_same_property = (Button)findViewById(R.id.btn_same_property);
		tv_property_title = (TextView)findViewById(R.id.tv_property_title);
		tv_avg = (TextView)findViewById(R.id.tv_avg);
		tv_property_address = (TextView)findViewById(R.id.tv_property_address);
		tv_house_type = (TextView)findViewById(R.id.tv_house_type);
		tv_time = (TextView)findViewById(R.id.tv_time);
		tv_developers = (TextView)findViewById(R.id.tv_developers);
		tv_property = (TextView)findViewById(R.id.tv_property);
		tv_avg_price =(TextView)findViewById(R.id.tv_avg_price);
		tv_address = (TextView)findViewById(R.id.tv_address);
		tv_property_detail = (TextView)findViewById(R.id.tv_property_detail);
		tv_property_nearby = (TextView)findViewById(R.id.tv_property_nearby);
		iv_price = (ImageView)findViewById(R.id.iv_price);
		iv_map = (ImageView)findViewById(R.id.iv_map);
		tv_header_title = (TextView)findViewById(R.id.tv_header_title);
		if(imageLoader == null){
			imageLoader = ImageLoader.getInstance();
		}
		// Loading, empty-URI and failure cases all show the same placeholder; images are cached in
		// memory and on disk.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_loading_s)
				.showImageForEmptyUri(R.drawable.icon_loading_s)
				.showImageOnFail(R.drawable.icon_loading_s)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.displayer(new SimpleBitmapDisplayer())
				.build();
		app = (EcenApplication)getApplicationContext();
		// The progress dialog stays up until message 1 or a parse failure dismisses it.
		showDialog();
		c_id = getIntent().getStringExtra("c_id");
		// Created on the main thread, so the messages the worker sends are handled on the main
		// looper and not on the worker.
		handler = new Handler(this);
		// Started before getSize runs in onCreate. handleMessage can only run after onCreate
		// returns, and by then width and height are set.
		PropertyThread pt =new PropertyThread();
		pt.start();
	}
	private void registerListener(){
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PropertyDetailActivity.this.finish();
			}
		});
		btn_house_traded.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PropertyDetailActivity.this, OtherListActivity.class);
				intent.putExtra("flag", "traded");
				// cid and property_name are set only after parsing succeeds; a tap before that
				// sends null extras.
				intent.putExtra("cid", cid);
				intent.putExtra("name", property_name);
				startActivity(intent);
			}
		});
		btn_same_property.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PropertyDetailActivity.this,ConditionActivity.class);
				intent.putExtra("flag", "other");
				intent.putExtra("c_id", cid);
				intent.putExtra("property_name", property_name);
				startActivity(intent);
			}
		});
		
		/**
		 * 地图点击事件
		 */
		iv_map.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(PropertyDetailActivity.this, HouseMapActivity.class);
				intent.putExtra("flag", "housedetail");
				// Coordinates are sent as doubles under "x" and "y" only when both are non-empty.
				// If either fails to parse, the tap does nothing; with no coordinates, the map
				// screen opens without them.
				if(lat!=null && !lat.equals("") && lng!=null && !lng.equals("")){
					try{
						intent.putExtra("x", Double.parseDouble(lat));
						intent.putExtra("y", Double.parseDouble(lng));
					}catch(NumberFormatException ne){
						return;
					}
				}
				
				
				startActivity(intent);
			}
		});
		
	}
	private class PropertyThread extends Thread{
		@Override
		public void run() {
			super.run();
			// Blocking network call, hence the separate thread. The result is stored in the shared
			// field, not carried in the message.
			data = HttpGetJson.getinstance().getPropertyDetailString(c_id);
			Message msg = new Message();
			msg.what= 0;
			handler.sendMessage(msg);
		}
		
	}
	/**
	 * JSON字符串处理
	 * @param data
	 */
	private void parserDetailJson(String data){
		// Every key read with getString is required: a missing one throws JSONException, which
		// skips the remaining reads and message 1, so the views stay unfilled and a failure toast
		// is shown.
		try {
			JSONObject jsonObject = new JSONObject(data);
			cid = jsonObject.getString("c_id");
			city_id = jsonObject.getString("city_id");
			area_id = jsonObject.getString("area_id");
			plate_id = jsonObject.getString("plate_id");
			pinyin = jsonObject.getString("pinyin");
			property_name = jsonObject.getString("property_name");
			thumb = jsonObject.getString("thumb");
			property_usage = jsonObject.getString("property_usage");
			property_type = jsonObject.getString("property_type");
			metro = jsonObject.getString("metro");
			avg_price = jsonObject.getString("avg_price");
			mgt_price = jsonObject.getString("mgt_price");
			room = jsonObject.getString("room");
			square = jsonObject.getString("square");
			mod_date = jsonObject.getString("mod_date");
			complete_year = jsonObject.getString("complete_year");
			photo_num = jsonObject.getString("photo_num");
			sale_num = jsonObject.getString("sale_num");
			hire_num = jsonObject.getString("hire_num");
			is_display = jsonObject.getString("is_display");
			address = jsonObject.getString("address");
			dev_company = jsonObject.getString("dev_company");
			mgt_company = jsonObject.getString("mgt_company");
			years = jsonObject.getString("years");
			environment = jsonObject.getString("environment");
			transportation = jsonObject.getString("transportation");
			business = jsonObject.getString("business");
			entertainment = jsonObject.getString("entertainment");
			surface = jsonObject.getString("surface");
			framework = jsonObject.getString("framework");
			remark = jsonObject.getString("remark");
			map = jsonObject.getString("map");
			// The "map" member is itself a JSON string. For example, an object with x 31.2 and y
			// 121.5 gives lat "31.2" and lng "121.5"; an empty one leaves both as they were.
			if(map == null || map.equals("")){
			}else{
				JSONObject json = new JSONObject(map);
				lat = json.getString("x");
				lng = json.getString("y");
			}
			// optJSONArray yields null when "image" is missing or not an array, and
			// parserImageList turns that into an empty list.
			parserImageList(jsonObject.optJSONArray("image"));
			// Posted instead of updating the views here, so the UI fill runs as its own pass of
			// handleMessage.
			Message msg = new Message();
			msg.what = 1;
			handler.sendMessage(msg);
		} catch (JSONException e) {
			e.printStackTrace();
			dismissDialog();
			Toast.makeText(getApplicationContext(), "获取数据失败！", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * 解析图片集合
	 * @param data
	 */
	private void parserImageList(JSONArray data){
		// Empty, filled, or null after a bad entry, the list is stored in the application object
		// at the end.
		image_list = new ArrayList<ImageInfo>();
		try {
			// The null check in the loop condition turns a missing array into an empty list
			// instead of an exception.
			for(int i = 0;data != null && i < data.length(); i++){
				JSONObject json = data.getJSONObject(i);
				ImageInfo imageInfo  = new ImageInfo();
				imageInfo.setL_Pic(json.getString("l_pic"));
				imageInfo.setM_Pic(json.getString("m_pic"));
				image_list.add(imageInfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A single malformed entry discards the whole list, not just that entry.
			image_list = null;
		}
		app.setImageList(image_list);
	}
	@Override
	public boolean handleMessage(Message msg) {
		switch(msg.what){
		case 0:
			// A null or empty response stops here, so neither parsing nor message 1 follows.
			if(data == null || data.equals("")){
				return true;
			}
			parserDetailJson(data);
			break;
		case 1:
			dismissDialog();
			tv_property_title.setText(property_name);
			tv_house_type.setText("物业类型："+property_usage);
			tv_developers.setText("开发商："+dev_company);
			tv_property.setText("物业："+mgt_company);
			tv_time.setText("竣工时间："+complete_year);
			tv_address.setText("地址："+address);
			tv_property_address.setText("小区地址："+address);
			// Values are shown as the raw strings from the response; a sale_num of 12 reads as
			// 二手房12套.
			btn_same_property.setText("二手房"+sale_num+"套");
			tv_avg_price.setText("价格行情：最新均价"+avg_price+"元/平米");
			tv_property_nearby.setText(environment +
					"\n 交通："+transportation+"\n 商场超市："+business+"\n 娱乐设施："+entertainment);
			tv_header_title.setText(property_name);
			// With lat 31.2, lng 121.5 and a 1080-pixel-wide display, the request carries
			// center=31.2,121.5&width=1080, the 250dp height in pixels, zoom 16, and a marker at
			// the same point.
			if(lat != null && lng != null && !lat.equals("") && !lng.equals("")){//当没有经度纬度时地图不显示
				String mapurl = static_map_url+"center="+lat+","+lng+"&width="+width +"&height="+
						height +"&zoom=16&markers="+lat+","+lng+"&markerStyles=m,,0xe10e02";
				imageLoader.displayImage(mapurl, iv_map, options);
			}
			break;
		}
		// Returning true marks every message as handled, including codes other than 0 and 1.
		return true;
	}
	/**
	 * Display.getWidth gives the display width in pixels. The height is a fixed 250dp, converted
	 * by UIData.dip2px.
	 */
	private void getSize(){
		Display display = getWindowManager().getDefaultDisplay();
        width = display.getWidth();
        height = UIData.dip2px(this, 250);
	}
}
