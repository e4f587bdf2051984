/*
 * Shows one listing. onCreate displays the thumbnail passed in the intent, restores the favourite
 * toggle from the "fav_id" preference, and starts a thread that fetches the detail JSON into data.
 * That thread then posts message 0 to a Handler created on the main thread, so handleMessage can
 * safely parse data, fill the text views, rebuild the image strip from the full image list and
 * wire the buttons. Buttons that open other screens pass on the house ID, a ready-made enquiry
 * text and values read from the parsed JSON.
 */
package com.evdarex.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.evdarex.R;
import com.evdarex.activity.net.HttpGetJson;
import com.evdarex.app.EcenApplication;
import com.evdarex.bean.ImageInfo;
import com.evdarex.ui.computer.ComputerActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 房源详情：房源信息、图片和经纪人；收藏的房源ID保存在"fav_id"中（以逗号分隔，最新的在前）
 */
public class HouseDetailActivity extends BaseActivity implements Handler.Callback {
	/**
	 * All three come from the launching intent; getStringExtra gives null for any extra that is
	 * absent.
	 */
	private String house_id, img_url, uid;
	/**
	 * The fetch thread writes this just before posting message 0, and handleMessage reads it
	 * afterwards.
	 */
	private String data = "";
	/**
	 * Null until handleMessage parses the response. Image clicks test it, so the photo viewer
	 * opens only after the details have arrived.
	 */
	private JSONObject house;
	private Handler handler;
	private LinearLayout ll_pb, vp_house_image;
	private ToggleButton tb_collect;
	/**
	 * Filled in handleMessage in the same order as the image views, so a view's child index equals
	 * its position in this list.
	 */
	private List<ImageInfo> image_list = new ArrayList<ImageInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_layout);
		house_id = getIntent().getStringExtra("house_id");
		img_url = getIntent().getStringExtra("img_url");
		uid = getIntent().getStringExtra("uid");
		// Created on the main thread, so messages posted from the fetch thread are handled where
		// views may be touched.
		handler = new Handler(this);
		((TextView) findViewById(R.id.tv_title)).setText("房源详情");
		((Button) findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ll_pb = (LinearLayout) findViewById(R.id.ll_pb);
		vp_house_image = (LinearLayout) findViewById(R.id.vp_house_image);
		// Shows the list thumbnail at once as child 0; handleMessage removes it when the full
		// images arrive.
		addImage(img_url);
		tb_collect = (ToggleButton) findViewById(R.id.tb_collect);
		// The leading comma lets every stored ID, including the first, match as ",id,". With
		// fav_id "12,7," and house_id 7 the test finds ",7," and checks the toggle.
		tb_collect.setChecked(("," + sp.getString("fav_id", "")).contains("," + house_id + ","));
		// The listener is attached after the initial setChecked, so restoring the state neither
		// rewrites the preference nor shows a toast.
		tb_collect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				// Removes this ID wherever it sits, then drops the added comma. "7,12," becomes
				// ",7,12,", then ",12,", then "12,".
				String fav = ("," + sp.getString("fav_id", "")).replace("," + house_id + ",", ",").substring(1);
				// Checking puts the ID in front, newest first; unchecking stores the list without
				// it. An empty list plus ID 7 gives "7,".
				sp.edit().putString("fav_id", checked ? house_id + "," + fav : fav).commit();
				Toast.makeText(getApplicationContext(), checked ? "已收藏" : "已取消收藏", Toast.LENGTH_SHORT).show();
			}
		});
		// The network fetch runs off the main thread; all view work waits for handleMessage.
		new Thread() {
			@Override
			public void run() {
				data = HttpGetJson.getinstance().getDetailJsonString(house_id, uid);
				handler.sendEmptyMessage(0);
			}
		}.start();
	}

	private void addImage(String url) {
		// Read before the view is added, so it equals this image's index in vp_house_image and,
		// after the rebuild, in image_list.
		final int position = vp_house_image.getChildCount();
		ImageView iv = new ImageView(this);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Before the details load, only the intent thumbnail is shown and image_list is
				// empty, so a click does nothing.
				if (house == null)
					return;
				((EcenApplication) getApplication()).setImageList(image_list);
				Intent intent = new Intent(HouseDetailActivity.this, ShowPhotoActivity.class);
				intent.putExtra("position", position);
				startActivity(intent);
			}
		});
		// 160×120 dp converted to pixels for this screen; at density 2.0 that is 320×240.
		iv.setLayoutParams(new LinearLayout.LayoutParams(dip(160), dip(120)));
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ImageLoader.getInstance().displayImage(url, iv);
		vp_house_image.addView(iv);
	}

	private int dip(int dp) {
		// Adding 0.5 before the int cast rounds to nearest. 3 dp at density 1.5 is 4.5, giving 5
		// where plain truncation would give 4.
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * The id must name a TextView in detail_layout.
	 */
	private void setText(int id, String text) {
		((TextView) findViewById(id)).setText(text);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// The progress bar hides whether parsing succeeds or fails.
		ll_pb.setVisibility(View.GONE);
		try {
			// Any text that is not a JSON object ends here with a toast. house stays null, so
			// image clicks and the buttons wired below stay inactive.
			house = new JSONObject(data);
		} catch (JSONException e) {
			Toast.makeText(getApplicationContext(), "获取数据失败！", Toast.LENGTH_SHORT).show();
			return true;
		}
		// optString returns "" for a missing key, so an absent field shows only its unit, for
		// example "万" with no price.
		setText(R.id.tv_house_title, house.optString("title"));
		setText(R.id.tv_price, house.optString("price") + "万");
		setText(R.id.tv_unit_price, house.optString("price_unit") + "元/㎡");
		setText(R.id.tv_apartment, house.optString("room"));
		setText(R.id.tv_square, house.optString("square") + "㎡");
		setText(R.id.tv_floor, "楼层：" + house.optString("floor") + "  朝向：" + house.optString("direction"));
		setText(R.id.tv_decoration, house.optString("fitment"));
		setText(R.id.tv_property_name, house.optString("property_name"));
		// optJSONArray returns null when "image" is missing or not an array. The loop guard then
		// skips it and the image strip stays empty.
		JSONArray images = house.optJSONArray("image");
		vp_house_image.removeAllViews();
		for (int i = 0; images != null && i < images.length(); i++) {
			ImageInfo image = new ImageInfo();
			image.setL_Pic(images.optJSONObject(i).optString("l_pic"));
			image_list.add(image);
			// Each view is added right after its list entry, so the position captured in addImage
			// matches the list index.
			addImage(image.getL_Pic());
		}
		// 短信和聊天中说明是哪套房
		final String content = "我想咨询：" + house.optString("property_name") + "," + house.optString("room") + ","
				+ house.optString("square") + "平米," + house.optString("price") + "万的二手房";
		// These listeners are set only after a successful parse, so the buttons do nothing until
		// data arrives and the closures can read house without a null check.
		findViewById(R.id.btn_house_record).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HouseDetailActivity.this, LooksRecordActivity.class);
				intent.putExtra("id", house_id);
				intent.putExtra("img_url", img_url);
				intent.putExtra("property_name", house.optString("property_name"));
				intent.putExtra("content", content);
				startActivity(intent);
			}
		});
		findViewById(R.id.btn_house_comment).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HouseDetailActivity.this, OtherListActivity.class);
				intent.putExtra("flag", "comment");
				intent.putExtra("id", house_id);
				intent.putExtra("content", content);
				startActivity(intent);
			}
		});
		findViewById(R.id.btn_calculate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HouseDetailActivity.this, ComputerActivity.class);
				intent.putExtra("price", house.optString("price"));
				intent.putExtra("price_unit", house.optString("price_unit"));
				intent.putExtra("square", house.optString("square"));
				startActivity(intent);
			}
		});
		findViewById(R.id.btn_property_detail).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HouseDetailActivity.this, PropertyDetailActivity.class);
				// c_id comes from the detail JSON; it is "" if the key is absent.
				intent.putExtra("c_id", house.optString("c_id"));
				startActivity(intent);
			}
		});
		// The broker section is filled only when the response has a "broker" object; otherwise the
		// layout's default texts remain.
		final JSONObject broker = house.optJSONObject("broker");
		if (broker != null) {
			setText(R.id.tv_broker_name1, broker.optString("realname"));
			setText(R.id.tv_broker_phone1, broker.optString("phone"));
			setText(R.id.tv_broker_house1, "在售房源" + broker.optString("house_num") + "套");
			ImageLoader.getInstance().displayImage(broker.optString("photo"), (ImageView) findViewById(R.id.iv_broker_icon));
			findViewById(R.id.tv_broker_phone1).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// ACTION_DIAL opens the dialer with the number filled in but does not place
					// the call.
					startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + broker.optString("phone"))));
				}
			});
			findViewById(R.id.rl_broker_store).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(HouseDetailActivity.this, ConditionActivity.class);
					intent.putExtra("flag", "brokerhouse");
					intent.putExtra("uid", broker.optString("user_id"));
					intent.putExtra("broker_name", broker.optString("realname"));
					startActivity(intent);
				}
			});
		}
		return true;
	}
}
