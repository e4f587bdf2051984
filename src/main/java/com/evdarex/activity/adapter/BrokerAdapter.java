/*
 * Fills a list of broker rows and lets the user call, text or chat with each broker. Each row
 * shows the broker's photo through Universal Image Loader, plus name, role, department, house
 * count and distance. The phone and SMS buttons start system intents with the broker's number. The
 * chat button opens ChatActivity with a UserEntity for the broker. If UIData.isLogin is already
 * set, it first saves the broker as a local contact. Otherwise it calls userRegistAndLogin, stores
 * the returned credentials in preferences, sets isLogin and starts the XMPP login through loginIM,
 * and only then opens the chat.
 */
package com.evdarex.activity.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.chat.constants.ChatAppContext;
import com.chat.data.ImUser;
import com.chat.db.DBOperator;
import com.chat.db.UserEntity;
import com.chat.model.LoginResultModel;
import com.chat.service.CallBack;
import com.chat.service.CoreService;
import com.chat.service.JsonServiceImpl;
import com.chat.service.XmppServerManager;
import com.evdarex.R;
import com.evdarex.bean.BrokerInfo;
import com.evdarex.ui.ChatActivity;
import com.evdarex.util.SharedPreferencesInfo;
import com.evdarex.util.UIData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.List;

public class BrokerAdapter extends BaseAdapter {
	/**
	 * Backing rows; getCount, getItem and every click handler read this list by position.
	 */
	private List<BrokerInfo> list;

	private Context context;
	
	/**
	 * Used only by the chat button, to register and log in when UIData.isLogin is false.
	 */
	private JsonServiceImpl jsonService;
	
	
	/**
	 * The private preference file named by SharedPreferencesInfo.SPNAME. It receives the nickname,
	 * user id and XMPP password after a successful login.
	 */
	private SharedPreferences sp;
	
	/**
	 * One dialog shared by all rows. It is shown when a chat button is pressed and dismissed once
	 * the chat opens or the login callback returns.
	 */
	private ProgressDialog pd;

	/**
	 * Holds a row's child views on the row's tag, so findViewById runs only when a row is first
	 * inflated.
	 */
	class ViewHolder {
		ImageView iv_head;
		TextView tv_name;
		TextView tv_role;
		TextView tv_distance;
		TextView tv_dept;
		TextView tv_house_num;
		ImageButton btn_map;
		ImageButton btn_phone;
		ImageButton btn_sms;
		ImageButton btn_im;
	}

	private LayoutInflater inflater;

	private ImageLoader imageLoader;

	private DisplayImageOptions options;

	public BrokerAdapter(Context context, List<BrokerInfo> list) {
		this.list = list;
		this.jsonService = new JsonServiceImpl(context);
		inflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		this.context = context;
		pd = new ProgressDialog(context);
		pd.setMessage("正在加载中...");
		pd.setIndeterminateDrawable(context.getResources().getDrawable(
				R.anim.progress_round));
		if (imageLoader == null) {
			imageLoader = ImageLoader.getInstance();
		}
		sp = context.getSharedPreferences(SharedPreferencesInfo.SPNAME,
				Context.MODE_PRIVATE);

		// The loading head drawable is used for loading, for an empty URI and for failure alike;
		// images are cached both in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_head_loading)
				.showImageForEmptyUri(R.drawable.icon_head_loading)
				.showImageOnFail(R.drawable.icon_head_loading)
				.cacheInMemory(true).cacheOnDisc(true)
				.considerExifParams(true)
				.displayer(new SimpleBitmapDisplayer()).build();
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
		// The id is the position itself; no other per-broker identity is kept.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A fresh row is inflated and its views cached; a recycled row reuses the holder from its
		// tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.broker_item, null);
			holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
			holder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			holder.tv_role = (TextView) convertView
					.findViewById(R.id.tv_role);
			holder.tv_distance = (TextView) convertView
					.findViewById(R.id.tv_distance);
			holder.tv_dept = (TextView) convertView.findViewById(R.id.tv_dept);
			holder.tv_house_num = (TextView) convertView
					.findViewById(R.id.tv_house_num);
			holder.btn_map = (ImageButton) convertView
					.findViewById(R.id.btn_map);
			holder.btn_phone = (ImageButton) convertView
					.findViewById(R.id.btn_phone);
			holder.btn_sms = (ImageButton) convertView
					.findViewById(R.id.btn_sms);
			holder.btn_im = (ImageButton) convertView.findViewById(R.id.btn_im);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// All listeners below are set again on each bind, so a recycled row always acts on its
		// current position.
		if (list != null && list.size() > 0) {
			imageLoader.displayImage(list.get(position).getPhoto(),
					holder.iv_head, options);
			holder.tv_name.setText(list.get(position).getRealName());
			// An empty role name hides the role view. VISIBLE is set again in the other branch
			// because a recycled row may still be hidden.
			if(list.get(position).getRoleName().equals("")){
				holder.tv_role.setVisibility(View.GONE);
			}else{
				holder.tv_role.setVisibility(View.VISIBLE);
				holder.tv_role.setText(list.get(position).getRoleName());
			}
			holder.tv_house_num.setText(list.get(position).getHouseNum() + "");
			// Distance is shown in meters; for example, 350 becomes "350米".
			holder.tv_distance.setText(list.get(position).getDistance() + "米");
			holder.tv_dept.setText(list.get(position).getDeptName());
			holder.btn_phone.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_DIAL,
							Uri.parse("tel:" + list.get(position).getPhone()));
					// The new-task flag lets the dial screen start even when context is not an
					// Activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			});

			holder.btn_sms.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the SMS composer with the broker's phone number filled in through the
					// address extra.
					Intent mIntent = new Intent(Intent.ACTION_VIEW);
					mIntent.putExtra("address", list.get(position).getPhone());
					mIntent.setType("vnd.android-dir/mms-sms");
					context.startActivity(mIntent);
				}
			});
			holder.btn_im.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String userIdStr = String.valueOf(list.get(position)
							.getUserID());
					String photo= list.get(position).getPhoto();
					String toUserId = userIdStr;
					String name = list.get(position).getRealName();
					final UserEntity broker = new UserEntity(toUserId);
					// The dialog is shown before either path. The logged-in path dismisses it
					// right after starting the chat; the other path dismisses it first thing in
					// the callback.
					pd.show();
					// Already logged in: save the broker as a local contact, then pass the broker
					// to ChatActivity as the BROKER extra.
					if (UIData.isLogin) {

						
						broker.setNickName(name);
						broker.setHead(photo);
						
						ImUser user = new ImUser();
						user.setName(name);
						user.setUser_id(toUserId);
						user.setPhoto(photo);
						DBOperator.addContact(ChatAppContext.db,user);

						Intent intent = new Intent(context, ChatActivity.class);
						intent.putExtra("BROKER", broker);
						context.startActivity(intent);
						if (pd != null && pd.isShowing()) {
							pd.dismiss();
						}
						return;
					}

					// Not logged in: the chat opens only when the callback gives status 1 with a
					// LoginResultModel. Any other result shows a toast that the chat server can't
					// be reached.
					jsonService.userRegistAndLogin(new CallBack() {

						@Override
						public void receive(int status, Object data) {
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							if (status == 1 && data instanceof LoginResultModel) {
								LoginResultModel m = (LoginResultModel) data;

								SharedPreferences.Editor editor = sp.edit();
								editor.putString(
										SharedPreferencesInfo.USERNAME,
										m.getNickname());
								editor.putString(
										SharedPreferencesInfo.USERID,
										m.getUserId());
								editor.putString(
										SharedPreferencesInfo.XMPPPASSWORD,
										m.getXmppPwd());
								editor.commit();
								// Setting isLogin here sends any later chat press down the
								// logged-in path.
								UIData.isLogin = true;
								loginIM();
								broker.setNickName(name);
								broker.setHead(photo);
								Intent intent = new Intent(context,
										ChatActivity.class);
								intent.putExtra("BROKER", broker);
								context.startActivity(intent);
							} else {
								Toast.makeText(context, "无法连接聊天服务器！",
										Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			});
		}

		return convertView;
	}

	/**
	 * Drops an existing XMPP connection, or starts CoreService when there is none, and then calls
	 * canReConnect in both cases.
	 */
	private void loginIM() {
		if (XmppServerManager.isConnenct()) {
			XmppServerManager.disConnection();
		} else {
			Log.i("startService", "startService");
			Intent service = new Intent(context, CoreService.class);
			context.startService(service);
		}
		XmppServerManager.canReConnect();
	}
}
