/*
 * Shows a one-to-one chat as a scrolling list. The shared data is a list of ChatMessageViewHolder
 * objects, each wrapping one MChatMessage, and the inner DefaultAdapter renders it. The methods
 * that add, replace, remove or change the send state of holders then call notifyDataSetChanged so
 * the list redraws. Each row goes on the from side when its sender equals the first id given to
 * initChat, or on the to side when it equals the second, so initChat must run before rows are
 * drawn. Bubble clicks and long clicks are traced back to their holder and passed to an
 * OnMessageEventListener, and voice clicks also move the playing animation tracked by
 * playingMessageId and currentVoiceLengthTv. The inner BitmapManager decodes, scales, rotates and
 * rounds local pictures and caches them by file path, and after a failed decode it can drop
 * off-screen entries and retry.
 */
package com.evdarex.util.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chat.chat.MessageSendStateListener;
import com.chat.constants.ChatAppContext;
import com.chat.db.DBOperator;
import com.chat.model.MChatMessage;
import com.chat.util.ChatMessageViewHolder;
import com.chat.util.OnMessageEventListener;
import com.chat.util.TimeUtils;
import com.evdarex.R;
import com.evdarex.util.BitmapProvider;
import com.evdarex.util.DensityUtil;
import com.evdarex.util.HtmlUtils;
import com.evdarex.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class ChatContentView extends ChatRefreshListView implements
		AbsListView.OnScrollListener, View.OnTouchListener, View.OnClickListener,
		View.OnLongClickListener {

	/**
	 * Id of the bubble (from or to wrap view) last clicked on a voice message;
	 * stopCurrentVoiceAnim() with no argument uses it to pick which side's anim and icon views to
	 * reset.
	 */
	private int curPlayResId;

	public static final int pageSize = 20;
	/**
	 * Picture cache for image messages, keyed by file path; separate from bitmapLoader below,
	 * which loads the two avatar heads set through setLoginUserHead and setFriendUserHead.
	 */
	private BitmapManager bitmapManager = new BitmapManager();
	private com.evdarex.util.BitmapManager bitmapLoader = com.evdarex.util.BitmapManager.getInstance();
	private LayoutInflater inflater;
	/**
	 * timeLen of the voice message last started, written back into its label on stop so the full
	 * length replaces the running count; -1 until the first voice click.
	 */
	private int playingVoiceLength = -1;
	/**
	 * Length label of the row whose voice is playing; updateCurrentVoiceSencods writes into it.
	 * getView moves or releases it as rows are recycled, so updates never land on a label now
	 * showing another message.
	 */
	private TextView currentVoiceLengthTv;
	private Timer t = null;
	private BaseAdapter deaultAdapter;
	private OnMessageEventListener onMessageEventListener;
	private OnClickListener headClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};
	private String loginUserHead;
	private String friendUserHead;

	/**
	 * Adapter data in display order, index 0 being the top row; position in the list equals index
	 * here. setMessages stores the caller's list object itself, so later additions and removals
	 * here change that same list.
	 */
	private List<ChatMessageViewHolder> viewHolders = new ArrayList<ChatMessageViewHolder>();
	/**
	 * Limits in pixels for decoded pictures: landscape images are scaled down to maxWidth,
	 * portrait and square ones to maxHeight; a value of 0 or less turns scaling off for that case
	 * in getBitmap.
	 */
	private int maxWidth = 100;
	private int maxHeight = 200;

	private String myUserId;
	private String toUserId;

	/**
	 * msg_id of the voice message whose animation is showing, or -1 for none; getView reads it so
	 * a playing row keeps its animation when scrolled away and back.
	 */
	private int playingMessageId = -1;
	/**
	 * Running value shown on the playing row's label; set by updateCurrentVoiceSencods and reset
	 * to 0 when playback display stops.
	 */
	private int playingVoiceSeconds = 0;
	
	public Context context;

	public OnMessageEventListener getOnMessageEventListener() {
		return onMessageEventListener;
	}

	public void setOnMessageEventListener(
			OnMessageEventListener onMessageEventListener) {
		this.onMessageEventListener = onMessageEventListener;
	}

	public void setImageMaxWidth(int maxWidth) {
		this.maxWidth = maxWidth;
	}

	public void setImageMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
	}

	/**
	 * Appends at the bottom, redraws, then scrolls so the new message is in view.
	 */
	private void addMessage(ChatMessageViewHolder viewHolder) {
		viewHolders.add(viewHolder);
		deaultAdapter.notifyDataSetChanged();
		scrollToBottom();
	}

	public void stopScrollAnimation() {
		if (t != null)
			t.cancel();
	}

	/**
	 * Pages older messages in from the database, using the count already shown as offset, so each
	 * call reaches further back; with 20 rows shown, offset is 20 and limit is 30. The query
	 * result is added in reverse order ahead of the existing holders, so its last element ends up
	 * at the top. Unlike addMessage, this does not scroll.
	 */
	public void loadPrev(String myid, String toid) {
		int offset = viewHolders.size();
		int limit = offset + 10;

		List<MChatMessage> messages = DBOperator.getSingleChatMessages(
				ChatAppContext.db, myid, toid, offset, limit);
		List<ChatMessageViewHolder> loadViewHolders = new ArrayList<ChatMessageViewHolder>();
		for (int i = messages.size() - 1; i >= 0; i--) {
			MChatMessage msg = messages.get(i);
			loadViewHolders.add(createViewHolder(msg));
		}
		loadViewHolders.addAll(viewHolders);
		viewHolders = loadViewHolders;
		deaultAdapter.notifyDataSetChanged();
	}

	public ChatContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public ChatContentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	/**
	 * Replaces all rows with the given list (not a copy) and scrolls to the end; the handler
	 * argument is not used here.
	 */
	public void setMessages(Handler handler,
			List<ChatMessageViewHolder> messages) {
		
		this.viewHolders = messages;

		deaultAdapter.notifyDataSetChanged();
		scrollToBottom();
	}

	public void scrollToBottom() {
		// Passes the row count, one past the last index, to move the list to its bottom.
		setSelection(viewHolders.size());
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
	}

	public void stopCurrentVoiceAnim() {
		// Resets using the side of the bubble last clicked.
		stopCurrentVoiceAnim(this.curPlayResId);
	}

	/**
	 * Only rows currently attached as children are touched; an off-screen playing row is redrawn
	 * correctly later because playingMessageId is cleared here. The id picks the side: the from
	 * wrap id resets the from views, any other id the to views. Afterwards the playing label, if
	 * any, shows the full length again and is released.
	 */
	public void stopCurrentVoiceAnim(int id) {
		if (playingMessageId != -1) {
			for (int i = 0; i < this.getChildCount(); i++) {
				View view = getChildAt(i);
				// Each child's tag is the holder that getView stored on it.
				ChatMessageViewHolder viewHolder = (ChatMessageViewHolder) view
						.getTag();
				if (viewHolder != null) {
					if (viewHolder.getChatMessageEntity().msg_id == playingMessageId) {
						if (id == com.evdarex.R.id.chat_from_warp_view) {
							view.findViewById(com.evdarex.R.id.chat_from_voice_anim)
									.setVisibility(View.GONE);
							view.findViewById(com.evdarex.R.id.chat_from_voice_icon)
									.setVisibility(View.VISIBLE);
						} else {
							view.findViewById(com.evdarex.R.id.chat_to_voice_anim)
									.setVisibility(View.GONE);
							view.findViewById(com.evdarex.R.id.chat_to_voice_icon)
									.setVisibility(View.VISIBLE);
						}
					}
				}
			}
			playingMessageId = -1;
		}
		if (currentVoiceLengthTv != null) {
			if (playingVoiceLength != -1) {
				currentVoiceLengthTv.setText(getLengthDesc(playingVoiceLength));
			}
			currentVoiceLengthTv = null;
		}
		playingVoiceSeconds = 0;
	}

	/**
	 * Sets the new send state on the first holder with this msg_id and redraws, which changes the
	 * status label built in getView; with no match nothing changes.
	 */
	public void updateMessage(int messageState,  int msgid) {
		for (int i = 0; i < viewHolders.size(); i++) {
			ChatMessageViewHolder viewHolder = viewHolders.get(i);
			if (msgid == viewHolder.getChatMessageEntity().msg_id) {
				viewHolder.getChatMessageEntity().messageState=messageState;
				deaultAdapter.notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * Stores the send time on the first matching holder without redrawing; the new time appears
	 * when that row, or the row after it for the time header, is next bound.
	 */
	public void updateMessage(String sendTime, int msgid) {
		for (int i = 0; i < viewHolders.size(); i++) {
			ChatMessageViewHolder viewHolder = viewHolders.get(i);
			if (msgid == viewHolder.getChatMessageEntity().msg_id) {
				viewHolder.getChatMessageEntity().timeSend = sendTime;
				break;
			}
		}
	}

	// Values up to 60 are taken as seconds, larger ones as milliseconds
	private String getLengthDesc(int ms) {
		// Example: 5 becomes 5000 ms and shows 5''; 12999 shows 12'' since the division drops the
		// remainder; 0, negative values and 61 to 999 all end with secondInt at most 0 and show
		// 1''.
		if (ms <= 60) {
			ms = ms * 1000;
		}
		int secondInt = ms / 1000;
		String secondStr;
		if (secondInt <= 0) {
			int secondInt1 = (ms % 1000) / 100;
			secondStr = "1''";
		} else {
			secondStr = secondInt + "''";
		}
		return secondStr;
	}

	public void resetVoiceDesc() {
	}

	/**
	 * Wraps a message in a fresh holder; shared by addMessage and loadPrev.
	 */
	public ChatMessageViewHolder createViewHolder(MChatMessage messageEntity) {
		ChatMessageViewHolder viewHolder = new ChatMessageViewHolder();
		viewHolder.setChatMessageEntity(messageEntity);
		return viewHolder;
	}

	/**
	 * Run by both constructors; the adapter created here is the one every later
	 * notifyDataSetChanged call goes through.
	 */
	private void init() {
		inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		deaultAdapter = new DefaultAdapter();
		setAdapter(deaultAdapter);
	}

	/**
	 * Sets the ids getView compares each fromUserId against; myUserId must be set before rows are
	 * drawn, since String.compareToIgnoreCase throws on a null argument.
	 */
	public void initChat(String myid, String toid) {
		myUserId = myid;
		toUserId = toid;
	}

	public void addMessage(MChatMessage messageEntity) {
		addMessage(createViewHolder(messageEntity));
	}

	public void clean() {
		// Recycles cached pictures outside the window around the visible rows; see
		// BitmapManager.clearCache.
		bitmapManager.clearCache();
	}

	/**
	 * Adapter over viewHolders; getCount is its size and getView reads the holder at the same
	 * index.
	 */
	private class DefaultAdapter extends BaseAdapter {

		public int getCount() {
			return viewHolders.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Binds one row. Every row inflates one layout holding both a from and a to bubble; the
		 * sender picks which is shown, and inside it the message type picks which of the text,
		 * image, voice, location and animated views is visible. Rows are recycled, so each branch
		 * sets the visibility of every child it relies on, or views from the previous message
		 * bound to this row would remain.
		 */
		@SuppressLint("NewApi")
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			ChatMessageViewHolder viewHolder = viewHolders.get(position);
			View view;
			if (convertView != null) {
				view = convertView;
			} else {
				view = inflater
						.inflate(com.evdarex.R.layout.chat_content_item, null);
			}
			// findView and stopCurrentVoiceAnim read this tag to get back from a row to its
			// holder.
			view.setTag(viewHolder);

			View fromView = view.findViewById(com.evdarex.R.id.chat_from_item);
			View toView = view.findViewById(com.evdarex.R.id.chat_to_item);
			TextView timeTv = (TextView) view.findViewById(com.evdarex.R.id.time);
			RelativeLayout time_bg = (RelativeLayout) view
					.findViewById(com.evdarex.R.id.time_bg);
			// A time header shows only when this message's simple time text differs from the
			// previous row's, grouping messages with the same text under one header; the first row
			// always shows one.
			if (position >= 1) {
				ChatMessageViewHolder preViewHolder = viewHolders
						.get(position - 1);
				String timePre = TimeUtils.getChatSimpleTime(preViewHolder
						.getChatMessageEntity().timeSend);
				String time = TimeUtils.getChatSimpleTime(viewHolder
						.getChatMessageEntity().timeSend);
				if (time.compareToIgnoreCase(timePre) == 0) {
					time_bg.setVisibility(View.GONE);
				} else {
					time_bg.setVisibility(View.VISIBLE);
					timeTv.setText(TimeUtils.getChatSimpleTime(viewHolder
							.getChatMessageEntity().timeSend));
				}
			} else {
				time_bg.setVisibility(View.VISIBLE);
				timeTv.setText(TimeUtils.getChatSimpleTime(viewHolder
						.getChatMessageEntity().timeSend));
			}
			// Messages sent by the local user go to the from bubble; the id match ignores case.
			if (viewHolder.getChatMessageEntity().fromUserId
					.compareToIgnoreCase(myUserId) == 0) {
				toView.setVisibility(View.GONE);
				fromView.setVisibility(View.VISIBLE);

				AsynImageView chatFromHeadIv = (AsynImageView) fromView
						.findViewById(com.evdarex.R.id.chat_from_head_iv);
				chatFromHeadIv.setOnClickListener(headClickListener);
				if (loginUserHead != null)
					bitmapLoader.loadBitmap(loginUserHead, chatFromHeadIv);
				TextView simpletime = (TextView) fromView
						.findViewById(com.evdarex.R.id.chat_from_time);
				simpletime.setText(TimeUtils.getTimeHM(viewHolder
						.getChatMessageEntity().timeSend));

				TextView chatTextView = (TextView) fromView
						.findViewById(com.evdarex.R.id.chat_from_text);
				ImageView imageView = (ImageView) fromView
						.findViewById(com.evdarex.R.id.chat_from_image);
				View voiceView = fromView
						.findViewById(com.evdarex.R.id.chat_from_voice);
				View fromWarpView = fromView
						.findViewById(com.evdarex.R.id.chat_from_warp_view);
				// This view handles clicks and long clicks for every row, and onClick tells the
				// sides apart by the clicked view's id.
				fromWarpView.setOnClickListener(ChatContentView.this);
				fromWarpView.setOnLongClickListener(ChatContentView.this);

				ImageView from_gif_bg = (ImageView) fromView
						.findViewById(com.evdarex.R.id.from_gif_bg);
				from_gif_bg.setOnLongClickListener(ChatContentView.this);

				View locationView = fromView
						.findViewById(com.evdarex.R.id.chat_from_location);
				fromWarpView.setVisibility(View.VISIBLE);
				// Reset on every bind because the animated type swaps in another background.
				fromWarpView
						.setBackgroundResource(com.evdarex.R.drawable.chat_from_warp_bg);

				RelativeLayout from_web_regoin = (RelativeLayout) fromWarpView
						.findViewById(com.evdarex.R.id.from_web_regoin);

				WebView webView = (WebView) fromWarpView
						.findViewById(com.evdarex.R.id.from_web_shake_gif);

				TextView timeView = (TextView) fromView
						.findViewById(com.evdarex.R.id.chat_from_voice_length);

				// Hidden by default; only the voice type turns it on.
				timeView.setVisibility(View.GONE);
				switch (viewHolder.getChatMessageEntity().type) {
				case MChatMessage.CHAT_MESSAGE_TYPE_TEXT:
				case MChatMessage.GROUP_CHAT_MESSAGE_TYPE_TEXT:
					// text
					from_web_regoin.setVisibility(View.GONE);
					chatTextView.setVisibility(View.VISIBLE);
					imageView.setVisibility(View.GONE);
					voiceView.setVisibility(View.GONE);
					locationView.setVisibility(View.GONE);
					// Content goes through special-character replacement, then newlines become
					// CRLF before conversion to a styled sequence for display.
					String fromContent = StringUtils
							.replaceSpecialChar(viewHolder
									.getChatMessageEntity().content);
					CharSequence fromContentCs = HtmlUtils
							.transform200SpanString(context, fromContent.replaceAll("\n",
											"\r\n"), true);
					chatTextView.setText(fromContentCs);
					break;
				case MChatMessage.CHAT_MESSAGE_TYPE_IMAGE:
					// image
					from_web_regoin.setVisibility(View.GONE);
					chatTextView.setVisibility(View.GONE);
					voiceView.setVisibility(View.GONE);
					locationView.setVisibility(View.GONE);
					String filePath = viewHolder.getChatMessageEntity().filePath;
					// A cache hit reuses the bitmap; a path that is not an existing file gets a
					// fallback drawable.
					bitmapManager.loadBitmap(imageView, filePath);
					imageView.setVisibility(View.VISIBLE);
					break;
				case MChatMessage.CHAT_MESSAGE_TYPE_VOICE:
				case MChatMessage.GROUP_CHAT_MESSAGE_TYPE_VOICE:
					// voice
					from_web_regoin.setVisibility(View.GONE);
					chatTextView.setVisibility(View.GONE);
					imageView.setVisibility(View.GONE);
					voiceView.setVisibility(View.VISIBLE);
					locationView.setVisibility(View.GONE);

					timeView.setVisibility(View.VISIBLE);
					LinearLayout exLp = (LinearLayout) voiceView
							.findViewById(com.evdarex.R.id.chat_from_voice);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
							android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
					// The bubble's left margin grows with timeLen, capped at 35000 before
					// DensityUtil turns it into a pixel length, so longer clips get wider indents
					// up to that cap.
					int byteLen = viewHolder.getChatMessageEntity().timeLen;
					if (viewHolder.getChatMessageEntity().timeLen > 35000) {
						byteLen = 35000;
					}
					params.setMargins(DensityUtil.getPadingLenght(context,
							byteLen), 0, 0, 0);
					exLp.setLayoutParams(params);

					// A recycled row now bound to the playing message gets its animation back and
					// becomes the target of running-time updates.
					if (playingMessageId != -1
							&& playingMessageId == viewHolder
									.getChatMessageEntity().msg_id) {
						voiceView.findViewById(com.evdarex.R.id.chat_from_voice_anim)
								.setVisibility(View.VISIBLE);
						voiceView.findViewById(com.evdarex.R.id.chat_from_voice_icon)
								.setVisibility(View.GONE);
						timeView.setText(getLengthDesc(playingVoiceSeconds));
						currentVoiceLengthTv = timeView;
					} else {
						voiceView.findViewById(com.evdarex.R.id.chat_from_voice_anim)
								.setVisibility(View.GONE);
						voiceView.findViewById(com.evdarex.R.id.chat_from_voice_icon)
								.setVisibility(View.VISIBLE);
						timeView.setText(getLengthDesc(viewHolder
								.getChatMessageEntity().timeLen));
						// This label belonged to the playing message but the row now holds another
						// one, so it is released and updates stop landing here.
						if (currentVoiceLengthTv == timeView)
							currentVoiceLengthTv = null;
					}
					break;
				case MChatMessage.CHAT_MESSAGE_TYPE_LOCATION:
					// location
					from_web_regoin.setVisibility(View.GONE);
					chatTextView.setVisibility(View.GONE);
					imageView.setVisibility(View.GONE);
					voiceView.setVisibility(View.GONE);
					locationView.setVisibility(View.VISIBLE);
					TextView fromAddress = (TextView) fromView
							.findViewById(com.evdarex.R.id.from_address);
					// The address line is shown only for non-empty content.
					if (viewHolder.getChatMessageEntity().content != null
							&& viewHolder.getChatMessageEntity().content
									.length() > 0) {
						fromAddress.setVisibility(View.VISIBLE);
						fromAddress.setText(viewHolder.getChatMessageEntity().content);
					} else {
						fromAddress.setVisibility(View.GONE);
					}
					break;
				case MChatMessage.CHAT_MESSAGE_TYPE_GIF:
					// animated expression, drawable name in content
					chatTextView.setVisibility(View.GONE);
					imageView.setVisibility(View.GONE);
					voiceView.setVisibility(View.GONE);
					locationView.setVisibility(View.GONE);
					// The wrap background is replaced by the tm drawable; the next bind of this
					// row sets the bubble background again.
					fromWarpView
							.setBackgroundResource(com.evdarex.R.drawable.tm);
					String bqName = viewHolder.getChatMessageEntity().content;
					if (bqName != null && bqName.length() > 0) {
						from_web_regoin.setVisibility(View.VISIBLE);

						// Names starting with mt_ get a 180 dp square with 20 dp negative side
						// margins; others a 150 dp square with 25 dp; the negative margins pull
						// the box outward on both sides.
						int sizeDip = DensityUtil.dip2px(context, 150);
						int marginDip = -DensityUtil.dip2px(context, 25);
						if (bqName.startsWith("mt_")) {
							sizeDip = DensityUtil.dip2px(context, 180);
							marginDip = -DensityUtil.dip2px(context, 20);
						}
						LinearLayout.LayoutParams paramsL = new LinearLayout.LayoutParams(
								sizeDip, sizeDip);
						paramsL.setMargins(marginDip, 0, marginDip, 0);
						from_web_regoin.setLayoutParams(paramsL);

						// Transparent, so the bubble behind shows through.
						webView.setBackgroundColor(0);

						if (webView.getScale() > 2) {// 通过区分屏幕显示大小（200/150）而设置不同的放大倍数。
							webView.setInitialScale(150);
						} else {
							webView.setInitialScale(100);
						}
						WebSettings webSettings = webView.getSettings();
						webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
						// The drawable is named by content and loaded through the android_res file
						// URL, HTML-encoded into a minimal centred img page.
						String url = "file:///android_res/drawable/"
								+ bqName;
						webView.loadDataWithBaseURL(
								null,
								"<center><img src=\"" + TextUtils.htmlEncode(url) + "\"></center>",
								null, null, null);

					}
					break;
				default:
					break;
				}
				TextView messageStateView = (TextView) fromView
						.findViewById(com.evdarex.R.id.message_state);
				// Only the local user's messages get a status label: failed shows the failure
				// drawable and text, while sending, sent and any other value all show the
				// completed look.
				int s = viewHolder.getChatMessageEntity().messageState;
				switch (s) {
				case MessageSendStateListener.MESSAGE_SEND_NOT:
					// send failed
					messageStateView
							.setBackgroundResource(com.evdarex.R.drawable.chat_msgbox_state_failure);
					messageStateView
							.setText(context.getString(com.evdarex.R.string.chat_message_failed));
					break;
				case MessageSendStateListener.MESSAGE_SEND_ING:
				case MessageSendStateListener.MESSAGE_SEND_SUC:
					messageStateView
							.setBackgroundResource(com.evdarex.R.drawable.chat_msgbox_state_complete);
					messageStateView
							.setText(context.getString(com.evdarex.R.string.chat_message_sended));
					break;
				default:
					messageStateView
							.setBackgroundResource(com.evdarex.R.drawable.chat_msgbox_state_complete);
					messageStateView
							.setText(context.getString(com.evdarex.R.string.chat_message_sended));
					break;
				}
				messageStateView.setVisibility(View.VISIBLE);
			} else if (viewHolder.getChatMessageEntity().fromUserId
					.compareToIgnoreCase(toUserId) == 0) {
				// Messages from the other party use the to bubble, which has no send-state label.
				fromView.setVisibility(View.GONE);
				toView.setVisibility(View.VISIBLE);

				AsynImageView chatToHeadIv = (AsynImageView) toView
						.findViewById(com.evdarex.R.id.chat_to_head_iv);

				chatToHeadIv.setOnClickListener(headClickListener);
				if (friendUserHead != null)
					bitmapLoader.loadBitmap(friendUserHead, chatToHeadIv);

				TextView simpletime = (TextView) toView
						.findViewById(com.evdarex.R.id.chat_to_time);
				simpletime.setText(TimeUtils.getTimeHM(viewHolder
						.getChatMessageEntity().timeSend));

				TextView chatTextView = (TextView) toView
						.findViewById(com.evdarex.R.id.chat_to_text);
				ImageView imageView = (ImageView) toView
						.findViewById(com.evdarex.R.id.chat_to_image);
				View voiceView = toView
						.findViewById(com.evdarex.R.id.chat_to_voice);

				View toWarpView = toView
						.findViewById(com.evdarex.R.id.chat_to_warp_view);
				toWarpView.setOnClickListener(ChatContentView.this);
				toWarpView.setOnLongClickListener(ChatContentView.this);

				toWarpView
						.setBackgroundResource(com.evdarex.R.drawable.chat_to_warp_bg);

				ImageView to_gif_bg = (ImageView) toView
						.findViewById(com.evdarex.R.id.to_gif_bg);

				to_gif_bg.setOnLongClickListener(ChatContentView.this);

				View locationView = toView
						.findViewById(com.evdarex.R.id.chat_to_location);
				toWarpView.setVisibility(View.VISIBLE);

				RelativeLayout to_web_regoin = (RelativeLayout) toWarpView
						.findViewById(com.evdarex.R.id.to_web_regoin);

				WebView webView = (WebView) toWarpView
						.findViewById(com.evdarex.R.id.to_web_shake_gif);

				TextView timeView = (TextView) toView
						.findViewById(com.evdarex.R.id.chat_to_voice_length);
				timeView.setVisibility(View.GONE);

				switch (viewHolder.getChatMessageEntity().type) {
				case MChatMessage.CHAT_MESSAGE_TYPE_TEXT:
				case MChatMessage.GROUP_CHAT_MESSAGE_TYPE_TEXT:
					// text
					to_web_regoin.setVisibility(View.GONE);
					chatTextView.setVisibility(View.VISIBLE);
					imageView.setVisibility(View.GONE);
					voiceView.setVisibility(View.GONE);
					locationView.setVisibility(View.GONE);
					String toContent = StringUtils
							.replaceSpecialChar(viewHolder
									.getChatMessageEntity().content);
					CharSequence toContentCs = HtmlUtils
							.transform200SpanString(context, toContent.replaceAll("\n",
											"\r\n"), true);
					chatTextView.setText(toContentCs);
					break;
				case MChatMessage.CHAT_MESSAGE_TYPE_IMAGE:
					// image
					to_web_regoin.setVisibility(View.GONE);
					chatTextView.setVisibility(View.GONE);
					voiceView.setVisibility(View.GONE);
					locationView.setVisibility(View.GONE);
					String filePath = viewHolder.getChatMessageEntity().filePath;
					bitmapManager.loadBitmap(imageView, filePath);
					imageView.setVisibility(View.VISIBLE);
					break;
				case MChatMessage.CHAT_MESSAGE_TYPE_VOICE:
				case MChatMessage.GROUP_CHAT_MESSAGE_TYPE_VOICE:
					// voice
					to_web_regoin.setVisibility(View.GONE);
					chatTextView.setVisibility(View.GONE);
					imageView.setVisibility(View.GONE);
					voiceView.setVisibility(View.VISIBLE);
					locationView.setVisibility(View.GONE);

					timeView.setVisibility(View.VISIBLE);
					LinearLayout exLp = (LinearLayout) voiceView
							.findViewById(com.evdarex.R.id.chat_to_voice);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
							android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
					int byteLen = viewHolder.getChatMessageEntity().timeLen;
					if (viewHolder.getChatMessageEntity().timeLen > 35000) {
						byteLen = 35000;
					}
					// Same as the from side, but the margin grows on the right.
					params.setMargins(0, 0,
							DensityUtil.getPadingLenght(context, byteLen), 0);
					exLp.setLayoutParams(params);
					if (playingMessageId != -1
							&& playingMessageId == viewHolder
									.getChatMessageEntity().msg_id) {
						voiceView.findViewById(com.evdarex.R.id.chat_to_voice_anim)
								.setVisibility(View.VISIBLE);
						voiceView.findViewById(com.evdarex.R.id.chat_to_voice_icon)
								.setVisibility(View.GONE);
						timeView.setText(getLengthDesc(playingVoiceSeconds));
						currentVoiceLengthTv = timeView;
					} else {
						voiceView.findViewById(com.evdarex.R.id.chat_to_voice_anim)
								.setVisibility(View.GONE);
						voiceView.findViewById(com.evdarex.R.id.chat_to_voice_icon)
								.setVisibility(View.VISIBLE);
						timeView.setText(getLengthDesc(viewHolder
								.getChatMessageEntity().timeLen));
						if (currentVoiceLengthTv == timeView)
							currentVoiceLengthTv = null;
					}

					break;
				case MChatMessage.CHAT_MESSAGE_TYPE_LOCATION:
					// location
					to_web_regoin.setVisibility(View.GONE);
					chatTextView.setVisibility(View.GONE);
					imageView.setVisibility(View.GONE);
					voiceView.setVisibility(View.GONE);

					locationView.setVisibility(View.VISIBLE);

					TextView toAddress = (TextView) toView
							.findViewById(com.evdarex.R.id.to_address);
					if (viewHolder.getChatMessageEntity().content != null
							&& viewHolder.getChatMessageEntity().content
									.length() > 0) {
						toAddress.setVisibility(View.VISIBLE);
						toAddress.setText(viewHolder.getChatMessageEntity().content);
					} else {
						toAddress.setVisibility(View.GONE);
					}
					break;
				case MChatMessage.CHAT_MESSAGE_TYPE_GIF:
					// animated expression, drawable name in content
					chatTextView.setVisibility(View.GONE);
					imageView.setVisibility(View.GONE);
					voiceView.setVisibility(View.GONE);
					locationView.setVisibility(View.GONE);
					toWarpView
							.setBackgroundResource(com.evdarex.R.drawable.tm);
					String bqName = viewHolder.getChatMessageEntity().content;
					if (bqName != null && bqName.length() > 0) {
						to_web_regoin.setVisibility(View.VISIBLE);

						int sizeDip = DensityUtil.dip2px(context, 150);
						int marginDip = -DensityUtil.dip2px(context, 25);
						if (bqName.startsWith("mt_")) {
							sizeDip = DensityUtil.dip2px(context, 180);
							marginDip = -DensityUtil.dip2px(context, 20);
						}
						LinearLayout.LayoutParams paramsL = new LinearLayout.LayoutParams(
								sizeDip, sizeDip);
						paramsL.setMargins(marginDip, 0, marginDip, 0);
						to_web_regoin.setLayoutParams(paramsL);

						webView.setBackgroundColor(0);

						if (webView.getScale() > 2) {// 通过区分屏幕显示大小（200/150）而设置不同的放大倍数。
							webView.setInitialScale(150);
						} else {
							webView.setInitialScale(100);
						}
						WebSettings webSettings = webView.getSettings();
						webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
						String url = "file:///android_res/drawable/"
								+ bqName;
						webView.loadDataWithBaseURL(
								null,
								"<center><img src=\"" + TextUtils.htmlEncode(url) + "\"></center>",
								null, null, null);

					}
					break;
				default:
					break;
				}
			}
			return view;
		}
	}

	/**
	 * Returns false so touches continue to normal click and scroll handling.
	 */
	public boolean onTouch(View view, MotionEvent event) {
		return false;
	}

	/**
	 * Walks up from the clicked view's parent to the nearest ancestor with id root and returns its
	 * tag; returns null when no such ancestor is reached.
	 */
	public ChatMessageViewHolder findMessageViewHolder(View view) {
		ChatMessageViewHolder findViewHolder = null;
		view = (View) view.getParent();
		while (view != null) {
			if (view.getId() == com.evdarex.R.id.root) {
				findViewHolder = (ChatMessageViewHolder) view.getTag();
				break;
			}
			view = (View) view.getParent();
		}
		return findViewHolder;
	}

	/**
	 * Searches only attached children for a row with the same msg_id; returns null when that row
	 * is scrolled off screen.
	 */
	public View findView(ChatMessageViewHolder viewHolder) {
		View findView = null;
		for (int i = 0; i < this.getChildCount(); i++) {
			View view = getChildAt(i);
			ChatMessageViewHolder v = (ChatMessageViewHolder) view.getTag();
			if (v != null) {
				if (v.getChatMessageEntity().msg_id == viewHolder
						.getChatMessageEntity().msg_id) {
					findView = view;
					break;
				}
			}
		}
		return findView;
	}

	public boolean voiceAnimIsRunning() {
		return playingMessageId != -1;

	}

	/**
	 * Each value goes through getLengthDesc, so values up to 60 are shown as seconds.
	 */
	public void updateCurrentVoiceSencods(int seconds) {
		playingVoiceSeconds = seconds;
		if (currentVoiceLengthTv != null)
			currentVoiceLengthTv.setText(getLengthDesc(playingVoiceSeconds));
	}

	/**
	 * For a voice message, clicking the playing bubble stops its animation, while clicking another
	 * stops the current one, starts the clicked row's animation and records it as playing. The
	 * listener is told about every bubble click after this state change, so it can read
	 * voiceAnimIsRunning() to learn whether playback was just started or stopped.
	 */
	public void onClick(View v) {
		ChatMessageViewHolder findViewHolder = findMessageViewHolder(v);

		if (v.getId() == com.evdarex.R.id.chat_from_warp_view
				|| v.getId() == com.evdarex.R.id.chat_to_warp_view) {
			if (findViewHolder != null && onMessageEventListener != null
					&& (findViewHolder.getChatMessageEntity().type == MChatMessage.CHAT_MESSAGE_TYPE_VOICE
							|| findViewHolder.getChatMessageEntity().type == MChatMessage.GROUP_CHAT_MESSAGE_TYPE_VOICE)) {
				View view = findView(findViewHolder);
				if (findViewHolder.getChatMessageEntity().msg_id == playingMessageId) {
					stopCurrentVoiceAnim(v.getId());
				} else {
					// Stops with the previous bubble's side, since the new bubble may sit on the
					// other side.
					stopCurrentVoiceAnim(curPlayResId);
					if (v.getId() == com.evdarex.R.id.chat_from_warp_view) {
						view.findViewById(com.evdarex.R.id.chat_from_voice_anim)
								.setVisibility(View.VISIBLE);
						view.findViewById(com.evdarex.R.id.chat_from_voice_icon)
								.setVisibility(View.GONE);
						currentVoiceLengthTv = (TextView) view
								.findViewById(com.evdarex.R.id.chat_from_voice_length);
					} else {
						view.findViewById(com.evdarex.R.id.chat_to_voice_anim)
								.setVisibility(View.VISIBLE);
						view.findViewById(com.evdarex.R.id.chat_to_voice_icon)
								.setVisibility(View.GONE);
						currentVoiceLengthTv = (TextView) view
								.findViewById(com.evdarex.R.id.chat_to_voice_length);
					}
					// Kept so the full length can be restored on this label when playback stops.
					playingVoiceLength = findViewHolder
							.getChatMessageEntity().timeLen;
					playingMessageId = (int) findViewHolder
							.getChatMessageEntity().msg_id;
				}
				// Remembered for the next stop without an explicit id.
				curPlayResId = v.getId();
			}
			if (onMessageEventListener != null) {
				onMessageEventListener.onClickMessage(findViewHolder);
			}
		}
	}

	public void setLoginUserHead(String string) {
		loginUserHead = string;
	}

	public void setFriendUserHead(String string) {
		friendUserHead = string;
	}

	/**
	 * The two bubbles and the two gif backgrounds are handled alike; returns true only when a
	 * holder and a listener both exist, otherwise the long press is left unconsumed.
	 */
	public boolean onLongClick(View v) {
		boolean isLongClick = false;
		switch (v.getId()) {
		case com.evdarex.R.id.chat_from_warp_view:
		case com.evdarex.R.id.from_gif_bg:
		case com.evdarex.R.id.chat_to_warp_view:

		case com.evdarex.R.id.to_gif_bg: {
			ChatMessageViewHolder findViewHolder = findMessageViewHolder(v);
			if (findViewHolder != null && onMessageEventListener != null) {
				onMessageEventListener.onLongClickMessage(findViewHolder);
				isLongClick = true;
			}
		}
			break;
		default:

		}
		return isLongClick;
	}

	/**
	 * Removes the first holder with this msg_id and redraws; the picture cache is not touched.
	 */
	public void deleteMessage(int msg_id) {
		for (int i = 0; i < viewHolders.size(); i++) {
			ChatMessageViewHolder viewHolder = viewHolders.get(i);
			if (viewHolder.getChatMessageEntity().msg_id == msg_id) {
				viewHolders.remove(i);
				deaultAdapter.notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * Caches processed pictures by file path for the life of this view; entries leave only through
	 * clearCache, via clearIndex.
	 */
	private class BitmapManager {
		private Map<String, Bitmap> caches = null;
		/**
		 * Corner radius, 5 dp in pixels, applied to every decoded picture.
		 */
		private int raduis = 0;
		/**
		 * Count of exceptions since the last successful decode; getBitmap retries only when it
		 * equals 1.
		 */
		private int tryTime = 0;

		public BitmapManager() {
			caches = new HashMap<String, Bitmap>();
			raduis = DensityUtil.dip2px(getContext(), 5);
		}

		private void addCache(String key, Bitmap bitmap) {
			caches.put(key, bitmap);
		}

		/**
		 * On a cache miss, decodes only when the path is an existing regular file and caches only
		 * non-null results; a null decode is still set on the view, leaving it empty.
		 */
		public void loadBitmap(final ImageView imageView, final String filePath) {
			if (caches.containsKey(filePath)) {
				Bitmap bitmap = caches.get(filePath);
				imageView.setImageBitmap(bitmap);
			} else {
				File filei = new File(filePath);
				if (filei.isFile() && filei.exists()) {
					Bitmap bitmap = getBitmap(filePath, maxWidth, maxHeight);
					if (bitmap != null)
						addCache(filePath, bitmap);
					imageView.setImageBitmap(bitmap);
				} else {
					imageView.setImageResource(R.drawable.icon_man);
				}
			}
		}

		/**
		 * Maps EXIF orientation to a clockwise turn of 0, 90, 180 or 270 degrees; other values,
		 * mirrored ones included, and read errors give 0.
		 */
		public int readPictureDegree(String path) {
			int degree = 0;
			try {
				ExifInterface exifInterface = new ExifInterface(path);
				int orientation = exifInterface.getAttributeInt(
						ExifInterface.TAG_ORIENTATION,
						ExifInterface.ORIENTATION_NORMAL);
				switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
				default:
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return degree;
		}

		public Bitmap getBitmap(String originPath, int maxWidth, int maxHeight) {
			try {
				// RGB_565 uses two bytes per pixel and keeps no alpha; the first decode only fills
				// in the size.
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(originPath, options);
				float be = 1.f;
				// Width over 2000 gives a factor of width/1000 in integer division, e.g. 4032
				// gives 4; height is checked only when width is at most 2000, and the decoder may
				// round the factor down to a power of two.
				if (options.outWidth > 2000) {
					be = options.outWidth / 1000;
				} else if (options.outHeight > 2000) {
					be = options.outHeight / 1000;
				}

				options.inJustDecodeBounds = false;
				options.inSampleSize = (int) be;
				options.inPurgeable = true;
				options.inInputShareable = true;
				Bitmap bitmap = BitmapFactory
						.decodeFile(originPath, options);

				if (bitmap == null) {
					return null;
				}

				// Calculate ratio of target size to actual size
				int bmpWidth = bitmap.getWidth();
				int bmpHeight = bitmap.getHeight();

				// The longer side sets the scale: a 1000x750 decode with maxWidth 100 gives 0.1
				// and 100x75; a 300x600 decode with maxHeight 200 gives 0.333 and, after ceil,
				// 100x200. width and height are only checked for being positive; the matrix does
				// the scaling.
				float scale = 1;

				if (bmpWidth > bmpHeight) {
					if (maxWidth > 0 && bmpWidth > maxWidth)
						scale = maxWidth / (float) bmpWidth;
				} else {
					if (maxHeight > 0 && bmpHeight > maxHeight)
						scale = maxHeight / (float) bmpHeight;
				}

				int width = (int) Math.ceil(bmpWidth * scale);
				int height = (int) Math.ceil(bmpHeight * scale);

				if (width > 0 && height > 0) {
					int degree = readPictureDegree(originPath);
					Log.e("angel", "angel=" + degree);
					Matrix matrix = new Matrix();
					matrix.postScale(scale, scale);

					if (degree > 0) {
						// preRotate puts the turn about the bitmap centre before the scale, so
						// createBitmap returns an upright, scaled copy with filtering.
						matrix.preRotate(degree, bmpWidth / 2, bmpHeight / 2);
					}
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, bmpWidth,
							bmpHeight, matrix, true);
					System.gc();
				}

				if (bitmap != null) {
					// Corners are rounded last, after rotation, so they fall on the final corners.
					bitmap = BitmapProvider.toRoundCorner(bitmap, raduis);
					System.gc();
				}
				// Success resets the failure count.
				tryTime = 0;

				return bitmap;
			} catch (Exception e) {
				e.printStackTrace();
				tryTime++;
			} catch (OutOfMemoryError memoryError) {
				// OutOfMemoryError is caught apart and does not raise tryTime.
				System.gc();
			}
			// After the first failure, free off-screen bitmaps and retry once
			if (tryTime == 1) {
				clearCache();
				// The retry either succeeds and resets tryTime, or fails with tryTime 2 and
				// returns null.
				return getBitmap(originPath, maxWidth, maxHeight);
			}
			return null;
		}

		/**
		 * Recycles the cached bitmap of the message at this index and drops it from the cache; any
		 * ImageView still holding it must not be drawn again, which is why clearCache skips rows
		 * near the screen.
		 */
		private void clearIndex(int index) {
			ChatMessageViewHolder viewHolder = viewHolders.get(index);
			String clearPath = viewHolder.getChatMessageEntity().filePath;
			if (clearPath != null && clearPath.length() > 0) {
				Bitmap cacheBitmap = caches.get(clearPath);
				if (cacheBitmap != null) {
					if (!cacheBitmap.isRecycled()) {
						cacheBitmap.recycle();
					}
					caches.remove(clearPath);
				}
			}
		}

		/**
		 * Keeps entries from two rows above to two rows below the visible range and clears the
		 * rest. Example: visible rows 10 to 15 clear indexes 1 to 7 and 17 onward, keeping 8 to
		 * 16; index 0 is never cleared.
		 */
		private void clearCache() {
			int firstVisible = getFirstVisiblePosition();
			int lastVisible = getLastVisiblePosition();

			firstVisible = firstVisible - 2;
			lastVisible = lastVisible + 2;
			firstVisible = (firstVisible > 1 ? firstVisible : 1);
			for (int i = 1; i < firstVisible; i++) {
				clearIndex(i);
			}

			for (int i = lastVisible; i < viewHolders.size(); i++) {
				clearIndex(i);
			}
			System.gc();
		}
	}
}
