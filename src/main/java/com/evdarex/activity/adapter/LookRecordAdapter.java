/*
 * Lists viewing records with the broker's name and date, and each row offers three actions: dial
 * the broker, open an SMS draft with a fixed message, or start a chat. The chat action depends on
 * the static UIData.isLogin flag. When it is set, ChatActivity opens at once with a UserEntity
 * built from the record. Otherwise userRegistAndLogin runs first, and on success the returned
 * nickname, user id and XMPP password are written to shared preferences, the flag is set, the XMPP
 * connection is handled by loginIM, and the chat opens. The content string given to the
 * constructor is passed to the chat screen as "flag".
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
import android.widget.TextView;
import android.widget.Toast;

import com.chat.db.UserEntity;
import com.chat.model.LoginResultModel;
import com.chat.service.CallBack;
import com.chat.service.CoreService;
import com.chat.service.JsonServiceImpl;
import com.chat.service.XmppServerManager;
import com.evdarex.R;
import com.evdarex.bean.ReviewsInfo;
import com.evdarex.ui.ChatActivity;
import com.evdarex.util.SharedPreferencesInfo;
import com.evdarex.util.UIData;

import java.util.List;

public class LookRecordAdapter extends BaseAdapter {

	private List<ReviewsInfo> list;
	private LayoutInflater inflater;
	/**
	 * Forwarded to ChatActivity as the "flag" extra only when it is non-null and non-empty.
	 */
	private String content;
	private Context context ;
	/**
	 * Dismissed, if it is showing, when a chat tap is handled, after the logged-in chat starts,
	 * and when a login result arrives.
	 */
	private ProgressDialog pd;
	private SharedPreferences sp;

	public LookRecordAdapter(Context context, List<ReviewsInfo> list, String content) {
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		this.content = content;
		pd = new ProgressDialog(context);
		pd.setMessage("正在加载中...");
		pd.setIndeterminateDrawable(context.getResources().getDrawable(
				R.anim.progress_round));
		// Mode 0 is MODE_PRIVATE. This is the same preferences file that receives the login result
		// below.
		sp = context.getSharedPreferences(SharedPreferencesInfo.SPNAME, 0);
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.looks_item, null);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_broker_name); //经纪人姓名
			viewHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);  //日期
			viewHolder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone_call); //电话
			viewHolder.tv_sms = (TextView) convertView.findViewById(R.id.tv_phone_message); //短信
			viewHolder.tv_im = (TextView) convertView.findViewById(R.id.tv_im); //聊天
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		if (list != null && list.size() > 0) {
			viewHolder.tv_name.setText(list.get(position).getRealName()); //经纪人姓名
			viewHolder.tv_date.setText(list.get(position).getLookDate());  //日期
			// The listeners capture position, so they are set again on every bind. A recycled row
			// would otherwise act on the record it showed earlier.
			viewHolder.tv_phone.setOnClickListener(new View.OnClickListener() { //电话

				@Override
				public void onClick(View v) {
					// ACTION_DIAL opens the dialer with the number filled in and does not place
					// the call. NEW_TASK lets the dialer start even if context is not an Activity.
					Intent intent=new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+list.get(position).getPhone()));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			});
			
			viewHolder.tv_sms.setOnClickListener(new View.OnClickListener() { //短信

				@Override
				public void onClick(View v) {
					// The SMS app is reached through the mms-sms MIME type, with the recipient in
					// "address" and the prefilled text in "sms_body".
					Intent mIntent = new Intent(Intent.ACTION_VIEW);
		            mIntent.putExtra("address", list.get(position).getPhone());//号码
		            mIntent.putExtra("sms_body","我想咨询您一下。请尽快联系我。【伊诚APP】");
		            mIntent.setType("vnd.android-dir/mms-sms");
		            context.startActivity(mIntent);
				}
			});
			
			viewHolder.tv_im.setOnClickListener(new View.OnClickListener() { //聊天

				@Override
				public void onClick(View v) {
					if(pd!=null&&pd.isShowing())
						pd.dismiss();
					// The broker's numeric user id is turned into a string to identify the chat
					// peer, and the record's name and photo become its nickname and avatar.
					String toUserId = String.valueOf(list.get(position).getUserID());
					final UserEntity friendUser = new UserEntity(toUserId);
					friendUser.setNickName(list.get(position).getRealName());
					friendUser.setHead(list.get(position).getPhoto());
					if(UIData.isLogin)
					{
						Intent intent = new Intent(context,ChatActivity.class);
						if (content != null && !content.equals("")) {
							intent.putExtra("flag", content);
						}
						intent.putExtra("BROKER", friendUser);
						context.startActivity(intent);
						if(pd!=null&&pd.isShowing())
							pd.dismiss();
					}
					else {
						JsonServiceImpl json = new JsonServiceImpl(context);
						json.userRegistAndLogin(new CallBack() {
							@Override
							public void receive(int action, Object obj) {
								if(pd!=null&&pd.isShowing())
									pd.dismiss();
								// Only action 1 carrying a LoginResultModel counts as success. Any
								// other result shows a toast and no chat is opened.
								if(action==1&&obj instanceof LoginResultModel)
								{							
									LoginResultModel model = (LoginResultModel)obj;
									SharedPreferences.Editor ed = sp.edit();
									ed.putString(SharedPreferencesInfo.USERNAME, model.getNickname());
									ed.putString(SharedPreferencesInfo.USERID, model.getUserId());
									ed.putString(SharedPreferencesInfo.XMPPPASSWORD, model.getXmppPwd());
									// commit writes synchronously, so the credentials are stored
									// before loginIM starts the chat service.
									ed.commit();
									// Once this flag is set, later chat taps skip the login call
									// and open the chat directly.
									UIData.isLogin = true;
									//XmppServer不连接或者未连接不能发送数据
									loginIM();
									Intent intent = new Intent(context,ChatActivity.class);
									if (content != null && !content.equals("")) {
										intent.putExtra("flag", content);
									}
									intent.putExtra("BROKER", friendUser);
									context.startActivity(intent);
								}
								else
								{
									Toast.makeText(context.getApplicationContext(), "无法连接聊天服务器！", Toast.LENGTH_SHORT).show();
								}
							
							}
						});
					}
				}
			});
		}
		
		return convertView;
	}

	/**
	 * If the XMPP connection is up, it is disconnected; otherwise CoreService is started. In both
	 * cases the method then calls XmppServerManager.canReConnect().
	 */
	private void loginIM() {
		if(XmppServerManager.isConnenct())
		{
			XmppServerManager.disConnection();
		}
		else
		{
			Log.i("startService","startService");
			Intent intent = new Intent(context,CoreService.class);
			context.startService(intent);
		}
		XmppServerManager.canReConnect();
	}


	/**
	 * Caches the row's text views so recycled rows skip findViewById; each is rebound with data
	 * and listeners in getView.
	 */
	class ViewHolder {  
		TextView tv_name, tv_date, tv_phone, tv_sms, tv_im;
		
	}  
}
