/*
 * Screen for composing a second-hand house purchase request: the user picks a location mode, house
 * type and price, may record a voice note, then confirms and hands everything to
 * SendGroupCallActivity. Area, house type and price come back from SelectActivity through
 * onActivityResult, keyed by request codes 256, 257 and 272. Location comes from UIData if already
 * known, otherwise from a one-shot location request whose callback posts message 0 to the Handler
 * to update the UI. Holding btn_send0 drives RecordManager, whose callbacks show the popup, track
 * elapsed time and store the finished file, which tapping ll_voice plays through VoicePlayer. The
 * send check and the confirm dialog read the shared fields area, price, housetype, flag and
 * plateId.
 */
package com.evdarex.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.chat.chat.VoicePlayer;
import com.chat.util.RecordManager;
import com.evdarex.R;
import com.evdarex.app.EcenApplication;
import com.evdarex.util.SharedPreferencesInfo;
import com.evdarex.util.UIData;
import com.evdarex.util.view.MicrophoneImageView;
import com.evdarex.util.view.NavigationBar;

public class GroupCallHouseActivity extends BaseActivity implements
		Handler.Callback, RecordManager.RecordStateListener, View.OnTouchListener, VoicePlayer.OnMediaStateChange {

	private NavigationBar navigationBar;
	private Handler handler;
	/**
	 * Registered with EcenApplication only when UIData lacks a usable position at creation.
	 */
	public BDLocationListener mListener = new MyLocationListener();

	private RadioButton rbtn_nearby, rbtn_area;
	private Button btn_txt, btn_voice, btn_send0, btn_send1;
	private Button btn_price, btn_housetype;
	private TextView tv_tips, tv_timeLen;

	/**
	 * Empty or "不限" means no area; the send check and showAlertDialog both treat the two the same
	 * way.
	 */
	private String area = "";
	private String price = "";
	private String housetype = "";
	/**
	 * Either "BY_LNG_LAT" or "BY_PLATE"; forwarded unchanged as the "flag" extra.
	 */
	private String flag = "";
	/**
	 * Set from the "id" extra returned for request 256 and forwarded as "plate_id".
	 */
	private String plateId = "";
	private RecordManager recordManager = new RecordManager();
	private ImageView rubishVoice;// 垃圾桶
	private TextView voiceTipTv;// 提示语
	private TextView voiceSecondsTv; // 声音时间长度
	private MicrophoneImageView microphoneImageView;// 话筒动画
	private PopupWindow voiceRecordWindow;// 录音窗口
	private View voiceWindowView;// 录音窗口视图
	/**
	 * 按下时的纵坐标
	 */
	private int lastY = 0;
	/**
	 * 垂直方向移动的阈值
	 */
	private final int UP_MOVE_CHECK_NUM = 80;

	private RelativeLayout ll_voice;
	private ImageView iv_close;
	private ImageView voice_anim, voice_icon;
	/**
	 * Recording length in milliseconds, kept at 60000 or below by onTimeChange and forwarded as
	 * "timeLen".
	 */
	private int timeLen = 0;

	/**
	 * Empty means a text-only request; set by onRecordFinish and cleared by iv_close.
	 */
	private String filePath = "";
	// 播放器
	private VoicePlayer voicePlayer = new VoicePlayer();
	private boolean isplay = false;
	/**
	 * True whenever no finger is down on btn_send0, so a recorder that finishes loading after
	 * release does not pop up the window.
	 */
	private boolean isStopRecord = true;// 是否停止录音
	/**
	 * Starts at construction time, so canVoice also refuses a press within 100 ms of the activity
	 * being created.
	 */
	private long lastTTouchUpTime = System.currentTimeMillis();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groupcall);
		navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
		navigationBar.init();
		navigationBar.setTitle("开始找房");

		rbtn_nearby = (RadioButton) findViewById(R.id.rbtn_nearby);
		rbtn_area = (RadioButton) findViewById(R.id.rbtn_area);

		btn_txt = (Button) findViewById(R.id.btn_send_txt);
		btn_voice = (Button) findViewById(R.id.btn_send_voice);
		btn_send0 = (Button) findViewById(R.id.btn_send0);
		btn_send1 = (Button) findViewById(R.id.btn_send1);
		tv_tips = (TextView) findViewById(R.id.tv_tips);
		tv_timeLen = (TextView) findViewById(R.id.tv_timelen);

		btn_price = (Button) findViewById(R.id.btn_price);
		btn_housetype = (Button) findViewById(R.id.btn_housetype);

		ll_voice = (RelativeLayout) findViewById(R.id.ll_voice);
		voice_anim = (ImageView) findViewById(R.id.chat_to_voice_anim);
		voice_icon = (ImageView) findViewById(R.id.chat_to_voice_icon);
		iv_close = (ImageView) findViewById(R.id.close);
		tv_tips.setText("直接发送找房需求或语音说点什么再发");
		flag = "BY_LNG_LAT";

		// The recording popup view is inflated once and reused for every press.
		voiceWindowView = View.inflate(this, R.layout.chat_voice_window, null);
		rubishVoice = (ImageView) voiceWindowView.findViewById(R.id.rubish_voice);
		voiceTipTv = (TextView) voiceWindowView.findViewById(R.id.voice_tip);
		voiceSecondsTv = (TextView) voiceWindowView.findViewById(R.id.voice_seconds); // 录音时间
		microphoneImageView = (MicrophoneImageView) voiceWindowView.findViewById(R.id.microphone_image_view);
		microphoneImageView.setVoiceBitmapResource(R.drawable.chatbar_audio_recording);

		voiceRecordWindow = new PopupWindow(voiceWindowView);
		voiceRecordWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		voiceRecordWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		voiceRecordWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		sp = getSharedPreferences(SharedPreferencesInfo.SPNAME,
				MODE_PRIVATE);

		handler = new Handler(this);
		btn_send0.setOnTouchListener(this);
		recordManager.setVoiceVolumeListener(this);
		voicePlayer.setOnMediaStateChangeListener(this);

		// 区域选择
		if (UIData.lat != 0.0 && UIData.lng != 0.0 && UIData.address != null && !UIData.address.equals("")) {
			rbtn_nearby.setText((UIData.address));
			area = UIData.address;
			flag = "BY_LNG_LAT";
		} else {
			// The fix arrives later in MyLocationListener, which updates UIData and the nearby
			// button.
			EcenApplication.getInstance().setLocationListener(mListener); // 注册监听函数
			EcenApplication.getInstance().startLocation(); // 开始定位
		}

		// Switches to text mode: shows the voice toggle and btn_send1, hides the hold-to-record
		// button.
		btn_txt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tv_tips.setText("直接发送找房需求或语言说点什么再发");
				btn_voice.setVisibility(View.VISIBLE);
				btn_send1.setVisibility(View.VISIBLE);
				btn_send0.setVisibility(View.GONE);
				btn_txt.setVisibility(View.GONE);
			}
		});

		// Switches to voice mode: btn_send0 becomes visible for hold-to-record and the text send
		// button is hidden.
		btn_voice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tv_tips.setText("试试说：我想买一套地铁旁的小户型房子，做好能免税");
				btn_txt.setVisibility(View.VISIBLE);
				btn_send0.setVisibility(View.VISIBLE);
				btn_send1.setVisibility(View.GONE);
				btn_voice.setVisibility(View.GONE);

			}
		});
		rbtn_nearby.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Restores the area from UIData, which is still empty if no location has arrived
				// yet.
				area = UIData.address;
				flag = "BY_LNG_LAT";
			}
		});
		rbtn_area.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cleared before launching the picker so that if it returns no result, the area
				// stays empty and sending is refused while this button is checked.
				area = "";
				rbtn_area.setText("选择区域  ");
				Intent intent = new Intent(GroupCallHouseActivity.this,
						SelectActivity.class);
				intent.putExtra("flag", 256);
				startActivityForResult(intent, 256);
				flag = "BY_PLATE";

			}
		});
		btn_housetype.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GroupCallHouseActivity.this,
						SelectActivity.class);
				intent.putExtra("flag", 257);
				startActivityForResult(intent,
						257);

			}
		});
		btn_price.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GroupCallHouseActivity.this,
						SelectActivity.class);
				intent.putExtra("flag", 272);
				startActivityForResult(intent, 272);
			}
		});
		btn_send1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The area is only required in plate mode; house type is required in both modes
				// and price is never required.
				if ((area.equals("") || area.equals("不限")) && rbtn_area.isChecked()) {
					Toast.makeText(
							getApplicationContext(),
							"请先选择区域再发送！", Toast.LENGTH_SHORT)
					.show();
				} else if (housetype.equals("不限") || housetype.equals("")) {// 户型
					Toast.makeText(
							getApplicationContext(),
							"请先选择户型再发送！", Toast.LENGTH_SHORT)
					.show();
				} else {
					showAlertDialog();
				}

			}
		});
		iv_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				filePath = "";
				ll_voice.setVisibility(View.GONE);
				btn_send0.setVisibility(View.VISIBLE);
			}
		});
		// Toggles playback of the recorded note; keepStop runs before play so a new play does not
		// overlap earlier output.
		ll_voice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				voice_icon.setVisibility(View.GONE);
				voice_anim.setVisibility(View.VISIBLE);
				AnimationDrawable animationDrawable = (AnimationDrawable) voice_anim
						.getDrawable();
				if (!isplay) {
					voicePlayer.keepStop();
					try {

						// Set before play starts so the next tap takes the stop branch;
						// onFinishPlay and onErrorPlay set it back to false.
						isplay = true;
						animationDrawable.start();
						voicePlayer.play(filePath);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					voicePlayer.stop();
					animationDrawable.stop();
					voice_icon.setVisibility(View.VISIBLE);
					voice_anim.setVisibility(View.GONE);
				}
			}
		});
	}

	/*
	 * 弹出提示框
	 */
	private void showAlertDialog() {
		// Each empty or "不限" value becomes an "unlimited" phrase; for example area "", price
		// "200万", housetype "两室" gives "我想在区域不限，求购一套200万/套，两室的二手房".
		final String area_new = (area.equals("") || area.equals("不限")) ? "区域不限"
				: area;
		final String price_new = (price.equals("") || price.equals("不限")) ? "价格不限，"
				: (price + "/套，");
		final String housetype_new = (housetype.equals("") || housetype
				.equals("不限")) ? "户型不限" : housetype;
		final String msg = "我想在" + area_new + "，求购一套" + price_new
				+ housetype_new + "的二手房";
		AlertDialog.Builder builder = new AlertDialog.Builder(GroupCallHouseActivity.this);
		builder.setTitle("确认发送？");
		builder.setIcon(R.drawable.icon_notice);
		builder.setMessage(msg);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Runs only on the positive button; the raw area, price and house type are sent as
				// well as the composed message.
				Intent intent = new Intent(GroupCallHouseActivity.this,
						SendGroupCallActivity.class);
				intent.putExtra("msg", msg);
				intent.putExtra("flag", flag);
				intent.putExtra("lat", UIData.lat);
				intent.putExtra("lng", UIData.lng);
				// A non-empty filePath turns the request into a voice one and adds the path and
				// length in milliseconds.
				if(filePath==null||filePath.equals("")){
					intent.putExtra("msg_flag", "text");
				}else{
					intent.putExtra("msg_flag", "voice");
					intent.putExtra("path",filePath);
					intent.putExtra("timeLen", timeLen);
				}
				intent.putExtra("plate_id", plateId);
				intent.putExtra("price", price);
				intent.putExtra("title", area);
				intent.putExtra("housetype", housetype);
				startActivity(intent);
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.create().show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Canceled pickers or results without data leave all fields unchanged.
		if (resultCode == RESULT_OK && data != null) {
			if (requestCode == 256) {
				// A missing "area" extra becomes an empty string, which the send check treats as
				// no area.
				area = data.getStringExtra("area") == null ? "" : data
						.getStringExtra("area");

				rbtn_area.setText("区域  " + area);
				plateId = data.getStringExtra("id");

			} else if (requestCode == 257) {
				housetype = data.getStringExtra("housetype") == null ? ""
						: data.getStringExtra("housetype");
				// The span starts at index 4, after the two-character label and two spaces, so
				// only the chosen value is drawn gray.
				SpannableString sp = new SpannableString("户型  " + housetype);
				sp.setSpan(
						new ForegroundColorSpan(getResources().getColor(
								R.color.gray)), 4, sp.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				btn_housetype.setText(sp);
			} else if (requestCode == 272) {
				// The price is taken exactly as returned, with no null substitution unlike the
				// other two branches.
				price = data.getStringExtra("price");
				SpannableString sp = new SpannableString("价格  " + price);
				sp.setSpan(
						new ForegroundColorSpan(getResources().getColor(
								R.color.gray)), 4, sp.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				btn_price.setText(sp);
			}
		}
	}

	/**
	 * 检查录音cd
	 * 
	 * @return
	 */
	private boolean canVoice() {
		// Allows a new recording only when more than 100 ms have passed since the last release
		// that stopped or cancelled a running recorder.
		long current = System.currentTimeMillis();
		// 大于100毫秒即可
		if (current - lastTTouchUpTime > 100) {
			return true;
		}
		return false;
	}

	/**
	 * 显示录音动画
	 */
	public void showVoiceWindow() {
		// Posted to the handler so popup changes requested from recorder callbacks run on the
		// thread that created it in onCreate.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (voiceRecordWindow == null || !voiceRecordWindow.isShowing()) {
					voiceRecordWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
				}
			}
		});
	}

	/**
	 * 隐藏录音动画
	 */
	public void hideVoiceWindow() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (voiceRecordWindow != null && voiceRecordWindow.isShowing()) {
					voiceRecordWindow.dismiss();
				}
			}
		});
	}
	/**
	 * True when the finger has moved up more than 80 pixels since the press; for example lastY 300
	 * and y 200 gives 100, which passes.
	 */
	public boolean upMove(int y) {
        Log.e("isUpMove", "lastY=" + lastY + " y=" + y);
        return (lastY - y) > UP_MOVE_CHECK_NUM;
    }
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public boolean handleMessage(Message msg) {
		// Message 0 is the only one sent, by MyLocationListener after UIData has been filled in.
		switch (msg.what) {
		case 0:
			rbtn_nearby.setText((UIData.address));
			area = UIData.address;
			flag = "BY_LNG_LAT";
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * 实现实位回调监听
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Stops location after the first non-null fix, so the screen gets a single update per
			// request.
			if (location != null) {
				UIData.lat = location.getLatitude();
				UIData.lng = location.getLongitude();
				UIData.address = (location.getAddrStr() == null ? "" : location
						.getAddrStr());
				EcenApplication.getInstance().stopLocation();
				// The view update is sent through the handler rather than done here, so it runs on
				// the main thread where the handler was created.
				Message msg = new Message();
				msg.what = 0;
				handler.sendMessage(msg);
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {

		}
	}

	@Override
	public void onRecordStartLoading() {
		// Shows the popup only if the finger is still down when the recorder is ready.
		if(!isStopRecord){
			showVoiceWindow();
		}
	}

	@Override
	public void onRecordStart() {

	}

	@Override
	public void onRecordFinish(String path) {
		// Stores the file, swaps the record button for the playback row and prints the length.
		hideVoiceWindow();
		filePath = path;
		ll_voice.setVisibility(View.VISIBLE);
		btn_send0.setVisibility(View.GONE);
		// Values of 60 or less are multiplied by 1000 as if they were seconds; larger values are
		// already milliseconds.
		if (timeLen <= 60) {
			timeLen = timeLen * 1000;
		}
		// For example 3500 ms prints "3''", while 800 ms gives s 0 and prints "0.8''".
		int s = timeLen / 1000;
		int ss = 0;
		if (s <= 0) {
			ss = (timeLen % 1000) / 100;
			tv_timeLen.setText("0." + ss + "\'\'");
		} else {
			tv_timeLen.setText(s + "\'\'");
		}

	}

	@Override
	public void onRecordCancel() {
		hideVoiceWindow();
		voiceSecondsTv.setText("0''");
	}

	@Override
	public void onRecordVoiceChange(int voiceSize) {
		// Levels of 500 or less leave the microphone image unchanged; above that the level is
		// scaled by 10000 and capped at 1, so 2500 gives 0.25 and 15000 gives 1.
		double voicePercent = 0;
		if (voiceSize > 500) {
			voicePercent = (double) voiceSize / 10000;
			if (voicePercent > 1) {
				voicePercent = 1;
			}
		}
		if (voicePercent > 0) {
			microphoneImageView.setVoicePercent(voicePercent);
		}
	}

	@Override
	public void onTimeChange(int mills) {
		// For example 4370 ms shows "4.3''"; past 60000 the length is pinned at 60000 and
		// recording is stopped.
		int millSecond = mills / 1000;// 秒

		int secondS = (mills % 1000) / 100;// 小数点后只显示一位。

		voiceSecondsTv.setText(millSecond + "." + secondS + "''");

		if (mills > 60000) {
			timeLen = 60000;
			recordManager.stopRecord();
		}else{
			timeLen = mills;
		}
	}

	@Override
	public void onRecordError() {
		hideVoiceWindow();
		Toast.makeText(getApplicationContext(), "启动录音失败！请确定是否开启其他录音软件。",
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onTooShoot() {
		// Reported by RecordManager; filePath and the playback row are left as they were.
		Toast.makeText(getApplicationContext(), "录音时间太短!", Toast.LENGTH_SHORT)
				.show();

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean isUpMove = false;
		switch (v.getId()) {
		case R.id.rich_edittext:
			if (event.getAction() == MotionEvent.ACTION_UP) {
			}

			break;
		case R.id.btn_send0: {
			//按住不放，说话开始  
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// A press records the starting y for upMove and resets the popup to show the
				// microphone, not the trash can.
				System.out.println("--down-");
				isStopRecord = false;
				rubishVoice.setVisibility(View.GONE);
				microphoneImageView.setVisibility(View.VISIBLE);
				lastY = (int) event.getY();
				if (canVoice() && !recordManager.isRunning()) {
					voiceSecondsTv.setText("0''");
					recordManager.startRecord();
					// The press is rewritten as a move and dispatched again so the move branch
					// runs at once; with the same y it cannot pass the threshold.
					event.setAction(MotionEvent.ACTION_MOVE);
					dispatchTouchEvent(event);
				} else {
					// Consumes the press when the cooldown has not passed or a recording is
					// already running.
					return true;
				}
			}else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				//滑动
				if (recordManager.isRunning()) {
					//如果垃圾桶不在显示中，上滑时显示垃圾桶图标
					if (rubishVoice.getVisibility() != View.VISIBLE) {
						// Once the trash can is shown it stays for the rest of the gesture, so
						// sliding back down does not undo the cancel.
						isUpMove = upMove((int) event.getY());
						if (isUpMove) {
							//提示语：松开手指，取消发送
							voiceTipTv.setText(getString(R.string.voice_chat_tip_4));
							rubishVoice.setVisibility(View.VISIBLE);
							microphoneImageView.setVisibility(View.GONE);
						}
					}
					return true;
				}
			}else if (event.getAction() == MotionEvent.ACTION_UP) {
				// Releasing resets the start y and marks the finger as up before the recording is
				// settled.
				lastY = 0;
				isStopRecord = true;
				//如果录音窗口显示中，就进行录音处理
				if (voiceRecordWindow.isShowing()) {
					//如果录音窗口显示中，就隐藏掉声音界面
					voiceRecordWindow.dismiss();
					//提示语：手指上滑，取消发送
					voiceTipTv.setText(getString(R.string.voice_chat_tip_3));
					if (recordManager.isRunning()) {
						// A visible trash can means the user slid up, so the recording is
						// discarded instead of stopped and saved.
						if (rubishVoice.getVisibility() == View.VISIBLE) {
							recordManager.cancel();
							//垃圾桶取消
							hideVoiceWindow();
						} else {
							//正常录音停止
							recordManager.stopRecord();
							hideVoiceWindow();
						}
						// Updated only when a running recording was settled here, which starts the
						// 100 ms cooldown in canVoice.
						lastTTouchUpTime = System.currentTimeMillis();
					}
				} else {
					//否则，直接设置状态为none
					recordManager.cancel();
					// Reached when the popup never appeared, for example when released before the
					// recorder finished loading; the recorder state and timer are reset.
					recordManager.restartTime();
					//重置垃圾桶的显示状态
					rubishVoice.setVisibility(View.GONE);
				}
			}
		}
			break;
		default:
			break;
		}
		// Returns false for the cases that reach here, so the button's own touch handling still
		// runs.
		return false;
	}

	@Override
	public void onFinishPlay(MediaPlayer mp) {
		// Resets the playback row to the still icon so the next tap on ll_voice plays again.
		isplay = false;
		AnimationDrawable animationDrawable = (AnimationDrawable) voice_anim
				.getDrawable();
		animationDrawable.stop();
		voice_icon.setVisibility(View.VISIBLE);
		voice_anim.setVisibility(View.GONE);
	}

	@Override
	public void onErrorPlay() {
		// Same reset as onFinishPlay, so a failed playback leaves the row ready for another try.
		isplay = false;
		AnimationDrawable animationDrawable = (AnimationDrawable) voice_anim
				.getDrawable();
		animationDrawable.stop();
		voice_icon.setVisibility(View.VISIBLE);
		voice_anim.setVisibility(View.GONE);
	}

	@Override
	public void onSecondsChange(int seconds) {
		
	}
}
