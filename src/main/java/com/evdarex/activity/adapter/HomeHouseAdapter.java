/*
 * Feeds a list whose first row is a fixed strip of three image buttons that open the map, nearby
 * and filter screens, followed by one row per HouseInfo. Every position after 0 is shifted by one,
 * so row n reads list element n-1. Each of the two row layouts is inflated only when no recycled
 * view is available, and its child views are cached in a ViewHolder stored as the view's tag.
 * Recycled house rows are rebound on each call to getView, with the photo loaded through the
 * shared ImageLoader singleton. Photos are cached on disk but not in memory.
 */
package com.evdarex.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdarex.R;
import com.evdarex.bean.HouseInfo;
import com.evdarex.ui.ConditionActivity;
import com.evdarex.ui.HouseMapActivity;
import com.evdarex.ui.NearbyHouseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.List;

public class HomeHouseAdapter extends BaseAdapter {
	
	/**
	 * The caller's list is kept by reference, not copied, so changes to it show after the adapter
	 * is refreshed.
	 */
	private List<HouseInfo> list;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	DisplayImageOptions options;

	public HomeHouseAdapter(Context context, List<HouseInfo> list) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		this.imageLoader = ImageLoader.getInstance();
		// The same placeholder covers loading, empty URI and failure. The memory cache is off, so
		// a photo scrolled back into view is decoded again from the disk cache rather than
		// downloaded again.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.icon_loading_s) // 设置图片下载期间显示的图片
		.showImageForEmptyUri(R.drawable.icon_loading_s) // 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.icon_loading_s) // 设置图片加载或解码过程中发生错误显示的图片
		.cacheInMemory(false) // 设置下载的图片是否缓存在内存中
		.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
		.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
		.displayer(new SimpleBitmapDisplayer()) // 设置图片显示方式
		.build();
	}

	@Override
	public int getCount() {
		// The button row plus one row per house.
		return list.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Row 0 is the button row; row n shows list item n-1.
		return position == 0 ? null : list.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they shift whenever the list changes.
		return position;
	}

	// 第一行是按钮布局，其余行是房源布局，复用时不能混用
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 0 is the button row and type 1 is a house row. Values must lie in
		// 0..getViewTypeCount()-1, which is why the count is 2.
		return position == 0 ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Because view types are separated, a recycled convertView at position 0 always holds the
		// button layout and any other position gets a house layout, so the holder read from the
		// tag has the fields that branch needs.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			if (position == 0) {
				convertView = inflater.inflate(R.layout.home_btn_item, null);
				viewHolder.btn_map = (ImageButton) convertView.findViewById(R.id.btn_map);
				viewHolder.btn_nearby = (ImageButton) convertView.findViewById(R.id.btn_nearby);
				viewHolder.btn_condtion = (ImageButton) convertView.findViewById(R.id.btn_filter);
				// The listeners do not depend on position, so setting them once at inflate time is
				// enough for a recycled button row. Only the map screen receives the extra "flag"
				// = "housemain".
				viewHolder.btn_map.setOnClickListener(open(HouseMapActivity.class, "housemain"));
				viewHolder.btn_nearby.setOnClickListener(open(NearbyHouseActivity.class, null));
				viewHolder.btn_condtion.setOnClickListener(open(ConditionActivity.class, null));
			}else {
				convertView = inflater.inflate(R.layout.estate_item, null);
				viewHolder.iv_photo = (ImageView) convertView.findViewById(R.id.iv_photo);
				viewHolder.iv_map = (ImageView) convertView.findViewById(R.id.iv_map);
				viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				viewHolder.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
				viewHolder.tv_apartment = (TextView) convertView.findViewById(R.id.tv_apartment);
				viewHolder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
				viewHolder.tv_size = (TextView) convertView.findViewById(R.id.tv_size);
				viewHolder.tv_community = (TextView) convertView.findViewById(R.id.tv_community);
			}
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// The button row has no data to bind.
		if (position != 0) {
			if (list != null && list.size() > 0) {
				//位置调整
				viewHolder.tv_apartment.setText(list.get(position - 1).getRoom());
				viewHolder.tv_community.setText(list.get(position - 1).getPropertyName());
				// Distance counts as missing when it is null, empty or the literal text "null",
				// and then both the text and the map icon are hidden. The else branch must set
				// VISIBLE again, or a row recycled from a house without a distance would stay
				// hidden. Example: "350" is shown as "350米".
				if (list.get(position - 1).getDistance() == null || list.get(position - 1).getDistance().equals("") || list.get(position - 1).getDistance().equals("null")) {
					viewHolder.tv_distance.setVisibility(View.GONE);
					viewHolder.iv_map.setVisibility(View.GONE);
				}else {
					viewHolder.tv_distance.setVisibility(View.VISIBLE);
					viewHolder.iv_map.setVisibility(View.VISIBLE);
					viewHolder.tv_distance.setText(list.get(position - 1).getDistance()+"米");
				}
				viewHolder.tv_name.setText(list.get(position - 1).getTitle());
				// Price and area get unit suffixes, e.g. price 120 gives "120万" and area 89 gives
				// "89㎡".
				viewHolder.tv_price.setText(String.valueOf(list.get(position - 1).getPrice())+"万");
				viewHolder.tv_size.setText(String.valueOf(list.get(position - 1).getSquareInt())+"㎡");
				// The placeholder from options is shown until the photo arrives, and it stays if
				// the URL is empty or the load fails.
				imageLoader.displayImage(list.get(position-1).getPhotoUrl(), viewHolder.iv_photo, options);
			}
		}
		
		return convertView;
	}

	/**
	 * Builds a click listener that starts the given screen from the clicked view's context. The
	 * "flag" extra is added only when flag is non-null.
	 */
	private View.OnClickListener open(final Class<?> screen, final String flag) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(), screen);
				if (flag != null)
					intent.putExtra("flag", flag);
				v.getContext().startActivity(intent);
			}
		};
	}

	/**
	 * One holder class serves both layouts: only the button fields are filled for row 0, and only
	 * the image and text fields for house rows.
	 */
	class ViewHolder {  
		//房源按钮，三个按钮
		ImageButton btn_map, btn_nearby, btn_condtion;
		ImageView iv_photo, iv_map;
		TextView tv_name, tv_distance, tv_apartment, tv_price, tv_size, tv_community;
	}  
	
}
