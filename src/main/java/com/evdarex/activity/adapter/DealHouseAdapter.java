/*
 * Binds HouseInfo records into deal_house_item rows that show the signing date, price and property
 * details, with an expandable detail panel and optional broker contact controls. Only one row is
 * expanded at a time: setPosition toggles the index held in pos, and getView shows ll_detail only
 * for that row on each bind. When a record has a usable broker name, the call, message and broker
 * section are shown, and those handlers dial or text the record's phone. The IM handler follows a
 * login-then-chat flow, saving the returned credentials to preferences, setting UIData.isLogin and
 * reconnecting through loginIM.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chat.db.UserEntity;
import com.chat.model.LoginResultModel;
import com.chat.service.CallBack;
import com.chat.service.CoreService;
import com.chat.service.JsonServiceImpl;
import com.chat.service.XmppServerManager;
import com.evdarex.R;
import com.evdarex.bean.HouseInfo;
import com.evdarex.ui.ChatActivity;
import com.evdarex.util.SharedPreferencesInfo;
import com.evdarex.util.UIData;

import java.util.List;

/**
 * 成交房源列表适配器
 */
public class DealHouseAdapter extends BaseAdapter {

	private List<HouseInfo> mlist;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Index of the expanded row, or -1 when no row is expanded.
	 */
	private int pos = -1;
	/**
	 * Chat opening text, rebuilt from the row being bound on every getView call.
	 */
	private String content;
	private SharedPreferences sp;
	private ProgressDialog pd;

	public DealHouseAdapter(Context context, List<HouseInfo> mlist) {
		this.mlist = mlist;
		this.context = context;
		inflater = LayoutInflater.from(context);
		pd = new ProgressDialog(context);
		pd.setMessage("正在加载中...");
		pd.setIndeterminateDrawable(context.getResources().getDrawable(R.anim.progress_round));
		sp = context.getSharedPreferences(SharedPreferencesInfo.SPNAME,
				Context.MODE_PRIVATE);
	}

	@Override
	public int getCount() {
		// There is no null guard, so mlist must be non-null before the adapter is attached.
		return mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Child views are looked up once per inflated row and cached in the tag, so recycled
			// rows skip the findViewById calls.
			convertView = inflater.inflate(R.layout.deal_house_item, null);
			//房屋详情容器
			viewHolder.ll_detail = (LinearLayout) convertView.findViewById(R.id.ll_detail);
			//签约时间
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			//经纪人名称
			viewHolder.tv_broker_name = (TextView) convertView.findViewById(R.id.tv_broker_name);
			//价格
			viewHolder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			//年代
			viewHolder.tv_year = (TextView) convertView.findViewById(R.id.tv_year);
			//户型
			viewHolder.tv_house_type = (TextView) convertView.findViewById(R.id.tv_house_type);
			//均价
			viewHolder.tv_unit_price = (TextView) convertView.findViewById(R.id.tv_unit_price);
			//面积
			viewHolder.tv_square = (TextView) convertView.findViewById(R.id.tv_square);
			//朝向
			viewHolder.tv_face_type = (TextView) convertView.findViewById(R.id.tv_face_type);
			//装修
			viewHolder.tv_decoration = (TextView) convertView.findViewById(R.id.tv_decoration);
			//建筑类型
			viewHolder.tv_build_type = (TextView) convertView.findViewById(R.id.tv_build_type);
			//拨打电话
			viewHolder.tv_phone_call = (TextView) convertView.findViewById(R.id.tv_phone_call);
			//发短信
			viewHolder.tv_phone_message = (TextView) convertView.findViewById(R.id.tv_phone_message);
			//IM
			viewHolder.tv_im = (TextView) convertView.findViewById(R.id.tv_im);
			//楼层
			viewHolder.tv_floor = (TextView) convertView.findViewById(R.id.tv_floor);
			//经纪人详情
			viewHolder.rl_broker = (RelativeLayout) convertView.findViewById(R.id.rl_broker);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The selected row shows its panel on every bind, so scrolling or a refresh keeps it open.
		if (pos != -1 && pos == position) {
			viewHolder.ll_detail.setVisibility(View.VISIBLE);
		} else {
			viewHolder.ll_detail.setVisibility(View.GONE);
		}
		// A broker counts as present only when the name is non-null, non-empty and not the literal
		// text "null"; otherwise every broker and contact control is hidden. IM stays hidden in
		// both branches. Each branch sets every view explicitly because a recycled row may still
		// carry the previous row's visibility.
		if(null != mlist.get(position).getRealName() && !mlist.get(position).getRealName().equals("") && !mlist.get(position).getRealName().equals("null")){
			viewHolder.tv_broker_name.setText(mlist.get(position).getRealName());
			viewHolder.tv_broker_name.setVisibility(View.VISIBLE);
			viewHolder.tv_phone_call.setVisibility(View.VISIBLE);
			viewHolder.tv_phone_message.setVisibility(View.VISIBLE);
			viewHolder.tv_im.setVisibility(View.GONE);
			viewHolder.rl_broker.setVisibility(View.VISIBLE);
		}else {
			viewHolder.rl_broker.setVisibility(View.GONE);
			viewHolder.tv_phone_call.setVisibility(View.GONE);
			viewHolder.tv_phone_message.setVisibility(View.GONE);
			viewHolder.tv_im.setVisibility(View.GONE);
			viewHolder.tv_broker_name.setVisibility(View.GONE);
		}

		// Each field is shown with its label prefix and unit suffix; the total price is in 万 and
		// the unit price in 元/平米.
		viewHolder.tv_time.setText("签约日期:" + mlist.get(position).getModTime());
		viewHolder.tv_price.setText(mlist.get(position).getPrice() + "万");
		viewHolder.tv_year.setText("年代:" + mlist.get(position).getCompleteYear());
		viewHolder.tv_house_type.setText("户型:" + mlist.get(position).getRoom());
		viewHolder.tv_unit_price.setText("均价:" + mlist.get(position).getPriceUnit() + "元/平米");
		viewHolder.tv_square.setText("面积:" + mlist.get(position).getSquareInt() + "平米");
		viewHolder.tv_face_type.setText("朝向:" + mlist.get(position).getDirection());
		viewHolder.tv_decoration.setText("装修:" + mlist.get(position).getFitment());
		viewHolder.tv_build_type.setText("建筑类型:" + mlist.get(position).getFloor_type());
		// For example, property "A", room "3室", area 89, floor 5 of 18 and price 300 give
		// "我想咨询：A,3室,89平米,5/18层,300万的二手房".
		content = "我想咨询：" + mlist.get(position).getPropertyName() + "," + mlist.get(position).getRoom() 
				+ "," + mlist.get(position).getSquareInt()+ "平米," + mlist.get(position).getFloor() + "/" 
				+ mlist.get(position).getFloorAll() + "层," + mlist.get(position).getPrice() + "万的二手房";
		viewHolder.tv_floor.setText("楼层:" + mlist.get(position).getFloor() + "/"
				+ mlist.get(position).getFloorAll());
		// Handlers are reattached on each bind and capture the final position, so clicks on a
		// recycled row act on the record now shown.
		viewHolder.tv_phone_call.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When the record has no phone number the click does nothing.
				if(null != mlist.get(position).getPhone() && !mlist.get(position).getPhone().equals("")){
					Intent intent = new Intent(Intent.ACTION_DIAL,
							Uri.parse("tel:"
									+ mlist.get(position).getPhone()));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			}
		});
		viewHolder.tv_phone_message.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(null != mlist.get(position).getPhone() && !mlist.get(position).getPhone().equals("")){
					Intent mIntent = new Intent("android.intent.action.VIEW");
					// Unlike content, this SMS text leaves out the floor.
					mIntent.putExtra("address", mlist.get(position).getPhone()); // 手机联系人 地址
					// 发送短信的内容。 
					mIntent.putExtra(
							"sms_body",
							"我想咨询“" + mlist.get(position).getPropertyName() + "," 
							+ mlist.get(position).getRoom() + "," + mlist.get(position).getSquareInt() + "平米," 
							+ mlist.get(position).getPrice() + "万”（DXY000031）。请尽快联系我。【示例APP】");
					mIntent.setType("vnd.android-dir/mms-sms");
					context.startActivity(mIntent);
				}
			}
		});
		viewHolder.tv_im.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					// The chat partner's nickname and head image come from this record's broker
					// name and photo URL; its id is a fixed string.
					String toUserId = "1034";
					final UserEntity friendUser = new UserEntity(toUserId);
					friendUser.setNickName(mlist.get(position).getRealName());
					friendUser.setHead(mlist.get(position).getPhotoUrl());
					// When already logged in, the chat opens at once and carries content as "flag"
					// only when it is non-empty.
					if(UIData.isLogin){
						Intent intent = new Intent(context, ChatActivity.class);
						if(null != content && !content.equals(""))
							intent.putExtra("flag", content);
						intent.putExtra("BROKER", friendUser);
						context.startActivity(intent);
						if(null != pd && pd.isShowing())
							pd.dismiss();
					}else{
						// When not logged in, registration and login run first, and the chat opens
						// only from the callback.
						JsonServiceImpl jsonService = new JsonServiceImpl(context);
						jsonService.userRegistAndLogin(new CallBack() {
							@Override
							public void receive(int methodId, Object obj) {
								if(null != pd && pd.isShowing())
									pd.dismiss();
								// Success needs methodId 1 with a LoginResultModel; the nickname,
								// user id and XMPP password are then saved, and isLogin is set so
								// later clicks take the direct path.
								if (methodId == 1 && obj instanceof LoginResultModel) {
									LoginResultModel loginResultModel = (LoginResultModel) obj;
									SharedPreferences.Editor editor = sp.edit();
									editor.putString(SharedPreferencesInfo.USERNAME, loginResultModel.getNickname());
									editor.putString(SharedPreferencesInfo.USERID, loginResultModel.getUserId());
									editor.putString(SharedPreferencesInfo.XMPPPASSWORD, loginResultModel.getXmppPwd());
									editor.commit();
									UIData.isLogin = true;
									
									loginIM();
									
									Intent intent = new Intent(context, ChatActivity.class);
									if(null != content && !content.equals(""))
										intent.putExtra("flag", content);
									intent.putExtra("BROKER", friendUser);
									context.startActivity(intent);
								} else {
									Toast.makeText(
											context.getApplicationContext(),
											"无法连接聊天服务器！",
											Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
			}
		});
		return convertView;
	}

	/**
	 * Drops an existing XMPP connection or, if there is none, starts CoreService, then calls
	 * canReConnect either way.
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
	
	/**
	 * Toggles expansion: with pos at 3, setPosition(3) collapses it to -1 and setPosition(5) moves
	 * the panel to row 5. The change appears only when getView next runs for those rows.
	 */
	public void setPosition(int position) {
		pos = pos == position ? -1 : position;
	}

	class ViewHolder {
		LinearLayout ll_detail;			//房屋详情容器
		TextView tv_time;				//签约日期
		TextView tv_broker_name;		//经纪人名称
		TextView tv_price;				//价格
		TextView tv_year;				//年代
		TextView tv_house_type;			//户型
		TextView tv_unit_price;			//均价
		TextView tv_square;				//面积
		TextView tv_face_type;			//朝向
		TextView tv_decoration;			//装修
		TextView tv_build_type;			//建筑类型
		TextView tv_phone_call;			//拨打电话
		TextView tv_phone_message;		//发短信
		TextView tv_im;					//IM
		TextView tv_floor;				//楼层
		RelativeLayout rl_broker;		//经纪人详情
	}
}
