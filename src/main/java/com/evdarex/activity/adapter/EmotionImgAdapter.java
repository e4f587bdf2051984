/*
 * Supplies emotion images from an array of drawable resource ids, using switchID to choose how
 * each ImageView is sized and filled. Modes 2 and 3 size the image to a quarter of
 * mApp.displayWith, so a width of 1080 gives 270 by 270 cells.
 */
package com.evdarex.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.chat.app.MyApp;
import com.evdarex.R;

public class EmotionImgAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private int[] mResId;
	MyApp mApp;
	int switchID;

	public EmotionImgAdapter(Context context, int[] mResId, MyApp mApp,
			int switchID) {
		super();
		this.mInflater = LayoutInflater.from(context);
		this.mResId = mResId;
		this.mApp = mApp;
		this.switchID = switchID;
	}

	@Override
	public int getCount() {
		return mResId.length;
	}

	@Override
	public Integer getItem(int position) {
		return mResId[position];
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0, so ids cannot tell items apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_emotion, null);
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Mode 2 sets the drawable as the background so it fills the square; mode 3 sets it as the
		// image with 3 pixels of side padding; any other value keeps the layout's own size.
		if (switchID == 2) {
			android.widget.LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					mApp.displayWith / 4, mApp.displayWith / 4);
			holder.img.setLayoutParams(layoutParams);
			holder.img.setBackgroundResource(mResId[position]);
		} else if (switchID == 3) {
			android.widget.LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					mApp.displayWith / 4, mApp.displayWith / 4);
			holder.img.setLayoutParams(layoutParams);
			holder.img.setPadding(3, 0, 3, 0);
			holder.img.setImageResource(mResId[position]);
		} else {
			holder.img.setImageResource(mResId[position]);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView img;
	}
}
