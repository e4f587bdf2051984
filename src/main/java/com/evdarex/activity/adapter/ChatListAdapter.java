/*
 * Shows one row per conversation, each with a head image, the conversation partner's name, the
 * time and type-dependent preview of its message, and an unread badge. On every bind the adapter
 * asks the server for the partner's user info. It writes the nickname into the row only while the
 * row still shows that conversation, and it always keeps the nickname on the item for opening the
 * chat. Swipe-to-delete relies on fields shared by all rows: the touch listener records where a
 * touch starts and where it moves. It reveals a row's delete button past a threshold, and a
 * touch-down hides the open button and blocks the click that follows. Deleting removes the
 * conversation's messages from the local database and tells the registered listener.
 */
package com.evdarex.activity.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.chat.app.MyApp;
import com.chat.constants.ChatAppContext;
import com.chat.db.DBOperator;
import com.chat.db.UserEntity;
import com.chat.model.MChatMessage;
import com.chat.model.PersonChatMessage;
import com.chat.model.UsersModel;
import com.chat.service.CallBack;
import com.chat.service.JsonServiceImpl;
import com.chat.util.TimeUtils;
import com.evdarex.R;
import com.evdarex.ui.ChatActivity;
import com.evdarex.util.DensityUtil;
import com.evdarex.util.HtmlUtils;
import com.evdarex.util.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ChatListAdapter extends BaseAdapter{
	
	protected MyApp mApp;
	protected final ArrayList<PersonChatMessage> datas;
	protected final Activity context;
	/**
	 * The delete button currently revealed; it is shared across rows, so touching any row can hide
	 * it.
	 */
	private Button curDel_btn;
	/**
	 * x is where the last touch went down; ux is where it last moved or lifted. Their distance
	 * decides whether the touch counts as a swipe.
	 */
	private int x,ux;
	private int scorll_length = 0;
	/**
	 * Allows the next row click to open a chat. It is cleared when a touch-down hides an open
	 * delete button, so that tap only closes the button, and it is set back to true after the
	 * click.
	 */
	private boolean resp = true;
	private ChatMessageListener chatMessageListener = null;
	
	public void setChatMessageListener(ChatMessageListener chatMessageListener) {
		this.chatMessageListener = chatMessageListener;
	}

	/**
	 * Callback for the adapter's owner; this adapter sends it only ACTION_DEL, after a
	 * conversation's messages are deleted.
	 */
	public interface ChatMessageListener {
		public final static int ACTION_DEL = 1;

		public void onSendMessage(int type);
	}
	
	public ChatListAdapter(Activity context, MyApp app,
			ArrayList<PersonChatMessage> data) {
		mApp = app;
		datas = data;
		this.context = context;
		// The swipe threshold is 100dp converted to pixels, so the distance needed is the same on
		// all screen densities.
		scorll_length = DensityUtil.dip2px(context, 100);
		
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.icon_man)
		.showImageForEmptyUri(R.drawable.icon_man)
		.showImageOnFail(R.drawable.icon_man)
		.cacheInMemory(false)
		.cacheOnDisc(true).considerExifParams(true)
		.displayer(new SimpleBitmapDisplayer()).build();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.chat_message_item,
					null);
			holder = new ViewHolder();
			holder.chat_message_from_head = (ImageView) convertView
					.findViewById(R.id.chat_head);
			holder.chat_message_from_num = (TextView) convertView
					.findViewById(R.id.chat_message_num);

			holder.chat_message_from_name = (TextView) convertView
					.findViewById(R.id.chat_message_nickname);

			holder.chat_message_from_content = (TextView) convertView
					.findViewById(R.id.chat_message_content);
			holder.chat_message_from_time = (TextView) convertView
					.findViewById(R.id.chat_message_time);
			holder.btnDel = (Button) convertView.findViewById(R.id.del);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		PersonChatMessage item = null;
		// An out-of-range position leaves item null. Binding is then skipped, and the click
		// handler's null check on bean stops it from opening a chat.
		if (datas != null && position < datas.size() && position >= 0)
			item = datas.get(position);
		final PersonChatMessage bean = item;

		if (item != null) {
			
			// Uses the man icon as a placeholder and for empty or failed URLs.
			ImageLoader.getInstance().displayImage(item.headUrl,holder.chat_message_from_head,options);

			final TextView textView = holder.chat_message_from_name;
			// A user-info request is made on every bind, including recycled rows; the result is
			// written only while the view captured here still shows this conversation.
			textView.setTag(item.toUserId);
			JsonServiceImpl jsonServiceImpl = new JsonServiceImpl(context);
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("userId", item.toUserId));
			jsonServiceImpl.userInfo(list, new CallBack() {
				
				@Override
				public void receive(int status, Object data) {
					if (status == 1) {
						if (data instanceof UsersModel) {
							UsersModel m = (UsersModel) data;
							UserEntity user = m.user;
							if (bean.toUserId.equals(textView.getTag()))
								textView.setText(user.getNickName());
							
							bean.name = user.getNickName();
						}
					}
				}
			});
			System.out.println("----------" + item.chatMessage.timeSend);
			holder.chat_message_from_time.setText(TimeUtils
					.getSimpleTime(item.chatMessage.timeSend));
			// Text messages are shown as processed spannable text; other types show a bracketed
			// label instead.
			if (item.chatMessage.type == MChatMessage.CHAT_MESSAGE_TYPE_TEXT) {
				String sContent = StringUtils
						.replaceSpecialChar(item.chatMessage.content);
				sContent = sContent.replaceAll("\n", "\r\n");
				CharSequence spannableString = HtmlUtils.transform200SpanString(
						context, sContent, true);
				holder.chat_message_from_content.setText(spannableString);
			} else if (item.chatMessage.type == MChatMessage.CHAT_MESSAGE_TYPE_IMAGE) {
				// Image and GIF messages share the same picture label.
				String sContent = "["+ context.getString(R.string.chat_message_pic)+ "]";
				holder.chat_message_from_content.setText(sContent);
			}else if (item.chatMessage.type == MChatMessage.CHAT_MESSAGE_TYPE_GIF) {
				String sContent = "["+ context.getString(R.string.chat_message_pic)+ "]";
				holder.chat_message_from_content.setText(sContent);
			} else if (item.chatMessage.type == MChatMessage.CHAT_MESSAGE_TYPE_VOICE) {
				String sContent = "["
						+ context.getString(R.string.chat_message_voice) + "]";
				holder.chat_message_from_content.setText(sContent);
			} else if (item.chatMessage.type == MChatMessage.CHAT_MESSAGE_TYPE_LOCATION) {
				String sContent = "["
						+ context.getString(R.string.chat_message_location)
						+ "]";
				holder.chat_message_from_content.setText(sContent);
			} else if (item.chatMessage.type == MChatMessage.GROUP_CHAT_MESSAGE_TYPE_TEXT) {
				String sContent = StringUtils
						.replaceSpecialChar(item.chatMessage.content);
				sContent = sContent.replaceAll("\n", "\r\n");
				CharSequence spannableString = HtmlUtils.transform200SpanString(
						context, sContent, true);
				holder.chat_message_from_content.setText(spannableString);
			} else if (item.chatMessage.type == MChatMessage.GROUP_CHAT_MESSAGE_TYPE_VOICE) {
				String sContent = "["
						+ context.getString(R.string.chat_message_voice) + "]";
				holder.chat_message_from_content.setText(sContent);
			}
			// A positive count shows the badge: 3 unread shows "3", and 0 hides the badge.
			if (item.unReadNum > 0) {
				holder.chat_message_from_num.setText(String
						.valueOf(item.unReadNum));
				holder.chat_message_from_num.setVisibility(View.VISIBLE);
			} else {
				holder.chat_message_from_num.setVisibility(View.GONE);
			}
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (resp) {
					// A click opens the chat only while no delete button is showing, so a tap on a
					// row with a revealed button does nothing.
					if (curDel_btn == null || (curDel_btn != null && curDel_btn.getVisibility() != View.VISIBLE)) {
						if (bean !=null && bean.toUserId != null && bean.toUserId.length()>0) {
							UserEntity broker = new UserEntity(bean.toUserId);
							// Uses bean.name, which the user-info callback fills in, so the
							// nickname is passed along only after the reply has arrived.
							broker.setNickName(bean.name);
							broker.setHead(bean.headUrl);
							Intent intent = new Intent(context, ChatActivity.class);
							intent.putExtra("BROKER", broker);
							context.startActivity(intent);
							int unReadNum = bean.unReadNum;
						}
					}
				}
				resp = true;
			}
		});
		// A horizontal swipe longer than scorll_length reveals the delete button
		convertView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// v is the row itself, and its tag is the ViewHolder set in getView, so this
				// holder belongs to the row being touched.
				ViewHolder holder = (ViewHolder) v.getTag();
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					x = (int) event.getX();
					// Touch-down closes any revealed delete button and clears resp, so the click
					// from this same tap is swallowed.
					if (curDel_btn != null && curDel_btn.getVisibility() == View.VISIBLE) {
						curDel_btn.setVisibility(View.GONE);
						resp = false;
					}
				}else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_MOVE) {
					ux = (int) event.getX();
					// For example, a touch down at x=300 that moves to 120 gives a distance of
					// 180. That reveals the button when scorll_length is below 180 pixels, and the
					// row then becomes curDel_btn.
					if (holder.btnDel != null && holder.btnDel.getVisibility() != View.VISIBLE && (Math.abs(x - ux) > scorll_length)) {
						holder.btnDel.setVisibility(View.VISIBLE);
						curDel_btn = holder.btnDel;
                    }
				}
				
				// Returning false leaves the event unconsumed, so the row's click listener still
				// fires after the touch.
				return false;  
			}
		});
		
		// Deletes every stored message between the logged-in user and this partner. Removing the
		// row from datas is left to the listener.
		holder.btnDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DBOperator.deleteChatMessage(ChatAppContext.db, bean.loginUserId,bean.toUserId);
				// curDel_btn is the button the swipe revealed, so hiding it closes this row's
				// delete button.
				curDel_btn.setVisibility(View.GONE);
				if (chatMessageListener != null) {
					chatMessageListener.onSendMessage(ChatMessageListener.ACTION_DEL);
				}
			}
		});
		
		return convertView;
	}

	/**
	 * Built in the constructor. Images are cached on disk only, not in memory.
	 */
	DisplayImageOptions options;
	
	/**
	 * Holds a row's child views on its tag; the touch listener reads it back from there too.
	 */
	static class ViewHolder {
		TextView chat_message_from_num;
		ImageView chat_message_from_head;
		TextView chat_message_from_name;
		TextView chat_message_from_content;
		TextView chat_message_from_time;
		Button btnDel;
	}
}
