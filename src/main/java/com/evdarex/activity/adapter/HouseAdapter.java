/*
 * Shows one row per HouseInfo, with list positions mapped directly to list indexes and a single
 * row layout. A row is inflated only when no recycled view is available, and its child views are
 * cached in a ViewHolder stored as the tag. Each call to getView rebinds title, room, community,
 * distance, price, area and photo from the record at that position. Photos load through the shared
 * ImageLoader singleton and are cached both in memory and on disk.
 */
package com.evdarex.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdarex.R;
import com.evdarex.bean.HouseInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.List;

public class HouseAdapter extends BaseAdapter {
	
	private List<HouseInfo> list;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	DisplayImageOptions options;

	public HouseAdapter(Context context, List<HouseInfo> list) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		// Unlike the home list's options, the memory cache is on here, so a photo scrolled back
		// into view can be shown without a disk read.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.icon_loading_s) // 设置图片下载期间显示的图片
		.showImageForEmptyUri(R.drawable.icon_loading_s) // 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.icon_loading_s) // 设置图片加载或解码过程中发生错误显示的图片
		.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
		.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
		.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
		.displayer(new SimpleBitmapDisplayer()) // 设置图片显示方式
		.build();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions and shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// There is only one layout, so any recycled convertView already carries a holder with
			// every field set.
			convertView = inflater.inflate(R.layout.estate_item, null);
			viewHolder.iv_photo = (ImageView) convertView.findViewById(R.id.iv_photo);
			viewHolder.iv_map = (ImageView) convertView.findViewById(R.id.iv_map);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
			viewHolder.tv_apartment = (TextView) convertView.findViewById(R.id.tv_apartment);
			viewHolder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			viewHolder.tv_size = (TextView) convertView.findViewById(R.id.tv_size);
			viewHolder.tv_community = (TextView) convertView.findViewById(R.id.tv_community);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Every field is set on each bind, so a recycled row keeps nothing from the record it
		// showed before.
		if (list != null && list.size() > 0) {
				viewHolder.tv_apartment.setText(list.get(position).getRoom());
				
				viewHolder.tv_community.setText(list.get(position).getPropertyName());
				// Null, empty or the text "null" hides both the distance and the map icon. VISIBLE
				// must be set again in the else branch because the row may be recycled from a
				// hidden state. Example: "1200" is shown as "1200米".
				if (list.get(position).getDistance() == null || list.get(position).getDistance().equals("") || list.get(position).getDistance().equals("null")) {
					viewHolder.tv_distance.setVisibility(View.GONE);
					viewHolder.iv_map.setVisibility(View.GONE);
				}else {
					viewHolder.tv_distance.setVisibility(View.VISIBLE);
					viewHolder.iv_map.setVisibility(View.VISIBLE);
					viewHolder.tv_distance.setText(list.get(position).getDistance()+"米");
				}
				viewHolder.tv_name.setText(list.get(position).getTitle());
				// Appends unit suffixes, e.g. price 85 gives "85万" and area 60 gives "60㎡".
				viewHolder.tv_price.setText(String.valueOf(list.get(position).getPrice())+"万");
				viewHolder.tv_size.setText(String.valueOf(list.get(position).getSquareInt())+"㎡");
				// The placeholder shows while loading and stays on an empty URL or a failed load.
				imageLoader.displayImage(list.get(position).getPhotoUrl(), viewHolder.iv_photo, options);
		}
		
		return convertView;
	}

	class ViewHolder {  
		ImageView iv_photo, iv_map;
		TextView tv_name, tv_distance, tv_apartment, tv_price, tv_size, tv_community;
	}  
	
}
