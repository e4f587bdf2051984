/*
 * Binds a list of ReviewsInfo entries into comment_item rows, each showing a broker's name, title,
 * content and avatar, with buttons to dial, text, open the broker's store listing or start a chat.
 * The constructor prepares a shared progress dialog, the preferences file and the avatar image
 * options once. getView then reuses row views through ViewHolder and re-attaches the click
 * handlers on every bind. The chat button opens ChatActivity directly when UIData.isLogin is set.
 * Otherwise it first registers and logs in through JsonServiceImpl, stores the returned
 * credentials, calls loginIM and only then opens the chat.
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

import com.chat.db.UserEntity;
import com.chat.model.LoginResultModel;
import com.chat.service.CallBack;
import com.chat.service.CoreService;
import com.chat.service.JsonServiceImpl;
import com.chat.service.XmppServerManager;
import com.evdarex.R;
import com.evdarex.bean.ReviewsInfo;
import com.evdarex.ui.ChatActivity;
import com.evdarex.ui.ConditionActivity;
import com.evdarex.util.SharedPreferencesInfo;
import com.evdarex.util.UIData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.List;

/**
 * 咨询评论适配器
 */
public class CommentAdapter extends BaseAdapter {
	private List<ReviewsInfo> list;
	private LayoutInflater inflater;
	private Context context;
	private SharedPreferences sp;
	private ProgressDialog pd;
	/**
	 * Message text supplied by the caller; it becomes the start of the SMS body and, when
	 * non-empty, the "flag" extra of every chat launched from this adapter.
	 */
	private String content;
	
	DisplayImageOptions options;
	ImageLoader imageLoader;
	
	public CommentAdapter(Context context, List<ReviewsInfo> list,String content) {
		super();
		this.context = context;
		this.list = list;
		this.content = content;
		pd = new ProgressDialog(context);
		pd.setMessage("正在加载中...");
		pd.setIndeterminateDrawable(context.getResources().getDrawable(R.anim.progress_round));
		
		// The login callback writes the user name, user id and XMPP password into this same
		// preferences file.
		sp = context.getSharedPreferences(SharedPreferencesInfo.SPNAME,
				Context.MODE_PRIVATE);
		
		this.inflater = LayoutInflater.from(context);
		
		imageLoader = ImageLoader.getInstance();
		// Loading, empty-URI and failed avatars all fall back to the same placeholder; images are
		// cached in memory and on disk and oriented by their EXIF data.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_head_loading)
				.showImageForEmptyUri(R.drawable.icon_head_loading)
				.showImageOnFail(R.drawable.icon_head_loading)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.displayer(new SimpleBitmapDisplayer())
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
		// Ids are just row positions, so they identify no particular review.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A null convertView means no recycled row is available, so a new one is inflated and its
		// child views are looked up once and cached in the tag; recycled rows reuse that holder.
		if (convertView == null){
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.comment_item, null);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_broker_name);
			viewHolder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
			viewHolder.tv_phone = (ImageButton) convertView.findViewById(R.id.tv_phone_call);
			viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			viewHolder.tv_broker_store = (TextView) convertView.findViewById(R.id.tv_broker_store);
			viewHolder.tv_sms = (ImageButton) convertView.findViewById(R.id.tv_phone_message);
			viewHolder.tv_im = (ImageButton) convertView.findViewById(R.id.tv_im);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Listeners are replaced on every bind because a recycled row may have belonged to another
		// position; each one captures the final position, so a click acts on the review now shown.
		if(null != list && list.size() > 0){
			viewHolder.tv_name.setText(list.get(position).getRealName());
			viewHolder.tv_content.setText(list.get(position).getContent());
			viewHolder.tv_title.setText(list.get(position).getTitle());
			imageLoader.displayImage(list.get(position).getPhoto(), viewHolder.iv_head, options);
			//拨打电话
			viewHolder.tv_phone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// ACTION_DIAL only fills in the dialer without calling; FLAG_ACTIVITY_NEW_TASK
					// is set because context may not be an Activity.
					Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+ list.get(position).getPhone()));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			});
			//经纪人门店
			viewHolder.tv_broker_store.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(context, ConditionActivity.class);
					// ConditionActivity is opened with the fixed flag "brokerhouse" plus the
					// broker's name and user id from this review.
					intent.putExtra("flag", "brokerhouse");
					intent.putExtra("broker_name", list.get(position).getRealName());
					intent.putExtra("uid", list.get(position).getUserID());
					context.startActivity(intent);
				}
			});
			//短信
			viewHolder.tv_sms.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent mIntent=new Intent("android.intent.action.VIEW");
				   mIntent.putExtra("address",list.get(position).getPhone());  //手机联系人 地址
				   // 发送短信的内容。 
				   mIntent.putExtra("sms_body",content + "”（DXY000031）。请尽快联系我。【示例APP】"); 
				   // The SMS MIME type together with the "address" extra lets the messaging app
				   // prefill the recipient with this review's phone number.
				   mIntent.setType("vnd.android-dir/mms-sms"); 
				   context.startActivity(mIntent); 
				}
			});
			//咨询
			viewHolder.tv_im.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog is shown before branching; both branches dismiss it, the login
					// branch only once the callback arrives.
					pd.show();
					String toUserId = String.valueOf(list.get(position).getUserID());
					// The chat partner is built from this review's user id, name and photo and
					// handed to ChatActivity as the "BROKER" extra.
					final UserEntity friendUser = new UserEntity(toUserId);
					friendUser.setNickName(list.get(position).getRealName());
					friendUser.setHead(list.get(position).getPhoto());
					
					if(UIData.isLogin){
						Intent intent = new Intent(context, ChatActivity.class);
						if(null != content && !content.equals(""))
						intent.putExtra("flag", content);
						intent.putExtra("BROKER", friendUser);
						context.startActivity(intent);
						if(null != pd && pd.isShowing())
						pd.dismiss();
					}else{
						JsonServiceImpl jsonService = new JsonServiceImpl(context);
						jsonService.userRegistAndLogin(new CallBack() {
							@Override
							public void receive(int methodId, Object obj) {
								if(null != pd && pd.isShowing())
								pd.dismiss();
								// Only methodId 1 carrying a LoginResultModel counts as success;
								// any other result ends in the toast and no chat opens.
								if (methodId == 1 && obj instanceof LoginResultModel) {
									LoginResultModel loginResultModel = (LoginResultModel) obj;
									SharedPreferences.Editor editor = sp.edit();
									editor.putString(SharedPreferencesInfo.USERNAME, loginResultModel.getNickname());
									editor.putString(SharedPreferencesInfo.USERID, loginResultModel.getUserId());
									editor.putString(SharedPreferencesInfo.XMPPPASSWORD, loginResultModel.getXmppPwd());
									editor.commit();
									// Setting isLogin after the synchronous commit makes later
									// clicks take the direct branch without logging in again.
									UIData.isLogin = true;
									
									loginIM();
									
									Intent intent = new Intent(context, ChatActivity.class);
									if(null != content && !content.equals(""))
									intent.putExtra("flag", content);
									intent.putExtra("BROKER", friendUser);
									context.startActivity(intent);
								} else {
									Toast.makeText(context.getApplicationContext(),"无法连接聊天服务器！", Toast.LENGTH_SHORT).show();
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
	 * Forces a fresh IM session: an existing XMPP connection is dropped, otherwise CoreService is
	 * started, and canReConnect is called afterwards in both cases.
	 */
	private void loginIM() {
		//如果已经登陆，则重新登陆
		if (XmppServerManager.isConnenct()) {
			XmppServerManager.disConnection();
		} else {
			Log.i("startService", "startService");
			Intent service = new Intent(context, CoreService.class);
			context.startService(service);
		}
		XmppServerManager.canReConnect();
	}

	class ViewHolder {
		TextView tv_name;			//经纪人名称
		ImageView iv_head;			//经纪人头像
		ImageButton tv_phone;		//打电话
		TextView tv_title;			//主题
		ImageButton tv_sms;			//短信
		TextView tv_content;		//内容
		TextView tv_broker_store;	//经纪人门店
		ImageButton tv_im;				//IM
	}
}
