/*
 * Runs a one-to-one chat screen between the logged-in user, read from shared preferences, and a
 * peer passed in the BROKER extra, sending text, voice, image, GIF, sticker-text and location
 * messages. Every outgoing message goes through GetNetTimeAndSendMessageTask: start() saves it and
 * adds it to the list, then a worker thread hands it to sendHandler, which updates the list entry
 * and calls sessionManager.sendMessage. Incoming messages, send-state changes and login state
 * arrive through the session manager listeners registered in onCreate and removed in onDestroy.
 * Voice recording is driven by touch events on the voice button together with RecordManager
 * callbacks. An unread-count badge is refreshed by loadData through mHandler.
 */
package com.evdarex.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.chat.app.MyApp;
import com.chat.chat.AuthStateChangeListener;
import com.chat.chat.MessageListener;
import com.chat.chat.MessageSendStateListener;
import com.chat.chat.VoicePlayer;
import com.chat.config.Config;
import com.chat.constants.ChatAppContext;
import com.chat.db.DBOperator;
import com.chat.db.UserEntity;
import com.chat.model.GroupChatMessage;
import com.chat.model.MChatMessage;
import com.chat.service.XmppServerManager;
import com.chat.service.XmppSessionManager;
import com.chat.util.Base64Util;
import com.chat.util.ChatMessageViewHolder;
import com.chat.util.OnMessageEventListener;
import com.chat.util.RecordManager;
import com.chat.util.SoundManager;
import com.chat.util.SystemUtil;
import com.chat.util.TimeUtils;
import com.evdarex.R;
import com.evdarex.app.EcenApplication;
import com.evdarex.util.ChartletHolder;
import com.evdarex.util.ChatFaceUtils;
import com.evdarex.util.DensityUtil;
import com.evdarex.util.SharedPreferencesInfo;
import com.evdarex.util.UIData;
import com.evdarex.util.Utils;
import com.evdarex.util.view.BadgeView;
import com.evdarex.util.view.ChatContentView;
import com.evdarex.util.view.ChatRefreshListView;
import com.evdarex.util.view.KeyboardLayout;
import com.evdarex.util.view.MicrophoneImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 聊天对话界面
 *
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener, RecordManager.RecordStateListener,
        MessageListener, MessageSendStateListener, View.OnTouchListener,
        OnMessageEventListener, VoicePlayer.OnMediaStateChange,
        AuthStateChangeListener, AbsListView.OnScrollListener, ChatRefreshListView.OnRefreshListener, Handler.Callback {

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult;
     * REQUEST_TAKE_PHOTO is used by startTakePhoto and REQUEST_SELECT_PHOTO by
     * doPickPhotoFromGallery.
     */
    public static final int REQUEST_TAKE_PHOTO = 2;
    public static final int REQUEST_SELECT_PHOTO = 3;
    /**
     * Intent extra key carrying the serializable UserEntity of the chat peer; onCreate reads it,
     * and every send path dereferences broker afterwards.
     */
    public static final String BROKER = "BROKER";
    public static final String LOGIN_USER = "LOGIN_USER";

    private NotificationManager notificationManager = null;
    private ChatContentView chatContentView;
    private UserEntity loginUser;
    private UserEntity broker;
    private TextView titleTextView;
    private View moreBtn;
    private Button chat_button_voice, sendBtn;
    private MicrophoneImageView microphoneImageView;

    private EditText richEditText;

    private View selectPicBtn;
    private View selectLocationBtn;
    private View takePhotoBtn;
    private PopupWindow moreOperatorWindow;
    private View voiceWindowView;
    /**
     * Long-press menu dialog, kept so its item handlers can dismiss it and so showDialogType does
     * not open a second one while it is showing.
     */
    private Dialog operatreDialog;
    private PopupWindow voiceRecordWindow;
    private ImageView rubishVoice;
    /**
     * Labels inside the recording popup: voiceTipTv holds the hint text set on slide and release,
     * and voiceSecondsTv the elapsed time set by onTimeChange.
     */
    private TextView voiceTipTv, voiceSecondsTv;
    /**
     * RecordManager reports volume, time, finish, cancel and error back to this activity through
     * RecordStateListener, wired by setVoiceVolumeListener in onCreate.
     */
    private RecordManager recordManager = new RecordManager();
    private VoicePlayer voicePlayer = new VoicePlayer();
    private SharedPreferences sharedPreferences;
    private TextView auth_state_tip;
    /**
     * Shared session manager obtained in onCreate; this activity registers there as its auth,
     * message and send-state listener and unregisters in onDestroy.
     */
    private XmppSessionManager sessionManager;
    private AlertDialog dlg;
    // 红色数字消息提示框
    private BadgeView badgeView;
    @SuppressWarnings("deprecation")
    private SQLiteDatabase db = null;
    /**
     * Target file of the last camera request; set in startTakePhoto and checked in
     * onActivityResult for REQUEST_TAKE_PHOTO, so it must stay set until the camera returns.
     */
    private File f;
    private TextView faceTab;
    private TextView aafaceTab;
    private TextView chartletTab;
    /**
     * Duration in milliseconds of the current recording, kept by onTimeChange and copied into the
     * voice message by onRecordFinish; capped at 60000.
     */
    private int timeLen = 0;

    private KeyboardLayout rootView;
    /**
     * 200 dp converted to pixels in onCreate.
     */
    private int faceContentHeight;

    private ImageView chat_tool_voice = null, chat_tool_keyborad = null;

    /**
     * Minimum upward finger travel in pixels, measured from lastY, that upMove treats as a
     * slide-to-cancel gesture.
     */
    private final int UP_MOVE_CHECK_NUM = 80;
    /**
     * Y coordinate of the ACTION_DOWN on the voice button; reset to 0 on ACTION_UP.
     */
    private int lastY = 0;
    private View chatToolView;
    private View showTheFace;
    /**
     * True while no finger is held on the voice button; onRecordStartLoading shows the recording
     * popup only when it is false, so a press released before the recorder is ready leaves no
     * popup behind.
     */
    private boolean isStopRecord = true;
    /**
     * Unread message count across the logged-in user's tables, written by getNumFromDB on a worker
     * thread and read by handleMessage to draw the badge.
     */
    private int num = 0;
    /**
     * Serialises getNumFromDB calls made by overlapping loadData threads, since each resets num to
     * 0 and then adds into it.
     */
    private Lock mLock = new ReentrantLock();
    /**
     * Value of the "flag" intent extra; when non-empty, onCreate sends it as a text message as
     * soon as the peer is known.
     */
    private String content = "";
    private String flag = "";
    private GroupChatMessage groupMsg = null;
    private AudioManager audio = null;
    private Button expressionSelectorCloseBtn;

    private InputMethodManager mInputManager; //软键盘管理类
    private View mLayoutEmotion; //表情
    private ViewPager mViewPager;
    private Button mBtnKeyboard; //显示表情按钮

    /**
     * Screen Y of the send button, filled in by the polling thread started in onCreate.
     */
    private int defaultPosY = 0;
    /**
     * Created in onCreate with this activity as its Callback, so sendEmptyMessage(0) from loadData
     * lands in handleMessage on the main thread.
     */
    private Handler mHandler;
    private Timer startTimer = null;
    /**
     * Handler of the thread that constructs the activity, used to post popup and list updates from
     * other threads.
     */
    private Handler handler = new Handler();
    /**
     * Message last long-pressed; set by onLongClickMessage before showDialogType, so the dialog's
     * copy, delete and resend actions act on it.
     */
    private ChatMessageViewHolder messageEntity = null;
    /**
     * Receives the message built on GetNetTimeAndSendMessageTask's worker thread, updates the list
     * entry for that msg_id with its send time, and then sends it to the peer through the session
     * manager.
     */
    private Handler sendHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            // A message whose bundle lacks a "msg" entry, or holds a null one, is dropped without
            // any feedback.
            if (bundle != null) {
                MChatMessage chatMessage = (MChatMessage) bundle
                        .getSerializable("msg");
                if (chatMessage != null) {
                    chatContentView.updateMessage(
                            chatMessage.timeSend,
                            (int) chatMessage.msg_id);
                    sessionManager.sendMessage(broker.getUserId(), (int) chatMessage.msg_id, chatMessage);
                }
            }
        }
    };

    @SuppressWarnings("unused")
    private Timer timer = null;

    /**
     * Time of the last voice-button release that ended a running recording. It starts at
     * construction time, so canVoice refuses a press within 500 ms of the activity being created.
     */
    private long lastTTouchUpTime = System.currentTimeMillis();

    /**
     * Builds a GET_CONTENT intent limited to image MIME types, so any installed picker can answer.
     */
    public static Intent getPhotoPickIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        return intent;
    }

    /**
     * Opens the picker under REQUEST_SELECT_PHOTO. If no activity can handle the intent, the
     * exception is printed and the list is not cleaned, because clean() comes after the start
     * call.
     */
    protected void doPickPhotoFromGallery() {
        try {
            final Intent intent = getPhotoPickIntent();
            startActivityForResult(intent, REQUEST_SELECT_PHOTO);
            chatContentView.clean();
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }

    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        setContentView(R.layout.chat);

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        db = ChatAppContext.GetDB(this);
        soundManager = SoundManager.getInstance(this);
        mHandler = new Handler(this);
        moreBtn = findViewById(R.id.more_btn);
        moreBtn.setOnClickListener(this);
        content = getIntent().getStringExtra("flag");
        Button right = (Button) findViewById(R.id.btn_right);
        badgeView = new BadgeView(this, right);
        badgeView.setBadgePosition(2);
        chat_button_voice = (Button) findViewById(R.id.chat_button_voice);
        chat_button_voice.setOnTouchListener(this);
        chat_tool_voice = (ImageView) findViewById(R.id.chat_tool_voice);
        chat_tool_voice.setOnClickListener(this);
        chat_tool_keyborad = (ImageView) findViewById(R.id.chat_tool_keyborad);
        chat_tool_keyborad.setOnClickListener(this);
        richEditText = (EditText) findViewById(R.id.rich_edittext);
        richEditText.setOnTouchListener(this);
        chatContentView = (ChatContentView) findViewById(R.id.chat_content_lv);
        chatContentView.setOnTouchListener(this);
        // Pictures in bubbles are limited to a third of the screen each way; on a 1080 by 1920
        // screen that is 360 by 640 px.
        chatContentView.setImageMaxWidth(SystemUtil.getScreenWidth(this) / 3);
        chatContentView.setImageMaxHeight(SystemUtil.getScreenHeight(this) / 3);
        chatContentView.setOnMessageEventListener(this);
        chatContentView.setOnScrollListener(this);
        chatContentView.setOnRefreshListener(this);

        sendBtn = (Button) findViewById(R.id.send_btn);
        sendBtn.setOnClickListener(this);
        voiceWindowView = getLayoutInflater().inflate(
                R.layout.chat_voice_window, null);
        rubishVoice = (ImageView) voiceWindowView
                .findViewById(R.id.rubish_voice);
        voiceTipTv = (TextView) voiceWindowView.findViewById(R.id.voice_tip);
        voiceSecondsTv = (TextView) voiceWindowView
                .findViewById(R.id.voice_seconds);
        microphoneImageView = (MicrophoneImageView) voiceWindowView
                .findViewById(R.id.microphone_image_view);
        microphoneImageView
                .setVoiceBitmapResource(R.drawable.chatbar_audio_recording);
        rootView = (KeyboardLayout) findViewById(R.id.root_view);
        // Popup shown centred over the decor view while a voice clip records; it holds the
        // microphone level, the trash icon, the tip and the seconds text.
        voiceRecordWindow = new PopupWindow(voiceWindowView);
        voiceRecordWindow.setHeight(LayoutParams.WRAP_CONTENT);
        voiceRecordWindow.setWidth(LayoutParams.WRAP_CONTENT);
        voiceRecordWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        chatToolView = findViewById(R.id.chat_tools_window);

        showTheFace = findViewById(R.id.show_face);

        showTheFace.setOnClickListener(this);

        sessionManager = XmppServerManager.getInstance(this)
                .getSessionManager();
        sessionManager.addAuthStateChangeListener(this);
        sessionManager.addMessageListener(this);
        sessionManager.addSendStateListener(this);
        takePhotoBtn = findViewById(R.id.take_photo);
        selectPicBtn = findViewById(R.id.select_photo);

        selectLocationBtn = findViewById(R.id.select_location);
        titleTextView = (TextView) findViewById(R.id.text_title);

        Button back = (Button) findViewById(R.id.btn_left);
        back.setOnClickListener(this);
        auth_state_tip = (TextView) findViewById(R.id.auth_state_tip);
        recordManager.setVoiceVolumeListener(this);
        takePhotoBtn.setOnClickListener(this);
        selectPicBtn.setOnClickListener(this);
        selectLocationBtn.setOnClickListener(this);
        voicePlayer.setOnMediaStateChangeListener(this);
        faceContentHeight = DensityUtil.dip2px(this, 200);
        sharedPreferences = getSharedPreferences(SharedPreferencesInfo.SPNAME,
                Activity.MODE_PRIVATE);
        // An empty user id is kept as is; getNumFromDB then counts nothing, because it requires a
        // non-empty id.
        String userid = sharedPreferences.getString(SharedPreferencesInfo.USERID, "");
        String username = sharedPreferences.getString(SharedPreferencesInfo.USERNAME, null);
        MyApp mApp = (MyApp) getApplication();
        loginUser = new UserEntity(userid);
        loginUser.setNickName(username);
        Intent i = getIntent();
        // The peer comes from the BROKER extra; the title, avatars, initial text and history load
        // are all set up inside this branch.
        if (i.getSerializableExtra(BROKER) != null) {
            broker = (UserEntity) i
                    .getSerializableExtra(BROKER);

            titleTextView.setText(broker.getNickName());
            // Avatar URLs are formed as UIData.url, then the user id, then ".jpg".
            chatContentView.setLoginUserHead(UIData.url + loginUser.getUserId() + ".jpg");
            chatContentView.setFriendUserHead(UIData.url + broker.getUserId() + ".jpg");
            // A non-empty "flag" extra is sent at once as the first outgoing text, before history
            // is loaded.
            if (content != null && !content.equals(""))
                sendDefault(content);
            // History is loaded on a Timer thread after 2 ms rather than inline; loadDatas posts
            // its list update back through handler, and onDestroy cancels this timer.
            startTimer = new Timer();
            startTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    loadDatas();
                }
            }, 2L);
        }
        // Starts the unread badge count in the background.
        loadData();
        chatContentView.initChat(userid, broker.getUserId());

        // 中间开始位置获取
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Polls the send button's on-screen Y every 10 ms until it is non-zero, that is
                // until layout has placed the button, then the thread ends.
                while (true) {
                    defaultPosY = getRichPosY();
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (defaultPosY != 0)
                        break;
                }
            }
        }).start();

        /** 初始化表情共用类对象 **/
        mLayoutEmotion = findViewById(R.id.ly_emotion);
        mInputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE); //获取系统的软件输入控制器对象
        mBtnKeyboard = (Button) findViewById(R.id.btn_keyboard);
        mBtnKeyboard.setOnClickListener(keyClickListener);
        richEditText.setOnClickListener(keyClickListener);

        //-----------聊天界面 表情--------------
        new ChatFaceUtils(this, richEditText, mViewPager, mLayoutEmotion, mBtnKeyboard, mInputManager, mApp);

        richEditText.setFocusable(true);
        richEditText.requestFocus();

        // Starts with the emotion panel hidden and the toggle button showing the emotion icon with
        // tag "emotion", which keyClickListener reads to decide its next action.
        mLayoutEmotion.setVisibility(View.GONE);

        mBtnKeyboard.setBackgroundResource(R.drawable.btn_emotion_bg);
        mBtnKeyboard.setTag("emotion");

        hideChatToolWindow();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    // 发送按钮在屏幕上的纵坐标
    @SuppressWarnings("unused")
    private int getRichPosY() {
        // getLocationOnScreen fills x then y, so index 1 is the y. It stays 0 before layout, which
        // the polling loop in onCreate relies on.
        int[] local = new int[2];
        sendBtn.getLocationOnScreen(local);
        return local[1];
    }

    @Override
    protected void onResume() {
        super.onResume();
        // UIData.isChat marks the chat screen as in the foreground; onPause clears it.
        UIData.isChat = true;
        // Cancels notification id 0 once the chat is visible.
        notificationManager.cancel(0);
        // History and badge are refreshed on every return to the foreground, but only while logged
        // in.
        if (UIData.isLogin) {
            loadDatas();
            loadData();
        }
    }

    /**
     * 判断手指是否上移
     *
     * @param y 手指点击坐标
     */
    public boolean upMove(int y) {
        Log.e("isUpMove", "lastY=" + lastY + " y=" + y);
        // True only for upward movement, since screen y decreases upwards; for example lastY 300
        // and y 200 gives 100, above 80, so true, while y 250 gives 50, so false.
        return lastY - y > UP_MOVE_CHECK_NUM;
    }

    /**
     * 显示底部工具窗口
     */
    public void showChatToolWindow() {
        // Toggles the tool panel and always hides the emotion panel first, so opening tools never
        // leaves the emotion panel visible.
        mLayoutEmotion.setVisibility(View.GONE);
        if (chatToolView.getVisibility() == View.VISIBLE) {
            chatToolView.setVisibility(View.GONE);
        } else {
            chatToolView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏底部工具窗口
     */
    public void hideChatToolWindow() {
        if (chatToolView.getVisibility() == View.VISIBLE) {
            chatToolView.setVisibility(View.GONE);
        }
    }


    /**
     * 显示语音面板
     */
    public void showVoiceWindow() {
        // Posted through handler, so it can be called from recorder callbacks on other threads;
        // the popup is shown only if it is not already showing.
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (voiceRecordWindow != null) {
                    if (!voiceRecordWindow.isShowing()) {
                        voiceRecordWindow.showAtLocation(getWindow()
                                        .getDecorView(), Gravity.CENTER,
                                0, 0);
                    }
                } else {
                    voiceRecordWindow.showAtLocation(getWindow()
                                    .getDecorView(), Gravity.CENTER,
                            0, 0);
                }
            }
        });

    }

    /**
     * 隐藏语音面板
     */
    public void hideVoiceWindow() {
        // Posted for the same reason; dismissing only when the popup shows makes repeated calls
        // harmless.
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (voiceRecordWindow != null && voiceRecordWindow.isShowing()) {
                    voiceRecordWindow.dismiss();
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Where a branch opens or closes the emotion panel, it also sets mBtnKeyboard to match:
        // the keyboard icon and tag "keyboard" while the panel is open, the emotion icon and tag
        // "emotion" while it is closed.
        switch (v.getId()) {
            case R.id.chat_content_lv:
                hideChatToolWindow();

                System.out.println("hide4---");
                mInputManager.hideSoftInputFromWindow(richEditText.getApplicationWindowToken(), 0);
                mLayoutEmotion.setVisibility(View.VISIBLE);
                mBtnKeyboard.setBackgroundResource(R.drawable.btn_keyboard_bg);
                mBtnKeyboard.setTag("keyboard");
                break;
            case R.id.btn_left:
                finish();
                break;
            case R.id.more_btn:
                showChatToolWindow();
                System.out.println("hide3---");

                mInputManager.hideSoftInputFromWindow(richEditText.getApplicationWindowToken(), 0);
                mLayoutEmotion.setVisibility(View.GONE);
                break;
            case R.id.send_btn:
                // Empty input is ignored; any other text, even whitespace only, is sent to the
                // peer as a text message.
                String key = richEditText.getText().toString();
                if (key.length() != 0) {
                    String fromUserId = sharedPreferences.getString(
                            SharedPreferencesInfo.USERID, "");
                    String fromUserName = sharedPreferences.getString(
                            SharedPreferencesInfo.USERNAME, "");
                    String time = TimeUtils.getCurrentTime();
                    MChatMessage message = new MChatMessage();
                    message.type = MChatMessage.CHAT_MESSAGE_TYPE_TEXT;
                    message.content = key;
                    message.fromUserId = fromUserId;
                    message.fromUserName = fromUserName;
                    message.toUserId = broker.getUserId();
                    message.timeSend = time;
                    // Saving, list insertion and sending happen inside the task; the input is
                    // cleared afterwards without waiting for the send.
                    new GetNetTimeAndSendMessageTask(message)
                            .start();
                    richEditText.setText("");
                }
                break;
            case R.id.chat_tool_voice:
                // Switches to voice mode: the hold-to-talk button replaces the text field and
                // emotion button, and the keyboard, emotion and tool panels are closed.
                chat_tool_voice.setVisibility(View.GONE);
                chat_tool_keyborad.setVisibility(View.VISIBLE);
                richEditText.setVisibility(View.GONE);
                mBtnKeyboard.setVisibility(View.GONE);
                chat_button_voice.setVisibility(View.VISIBLE);

                System.out.println("hide2---");
                mInputManager.hideSoftInputFromWindow(richEditText.getApplicationWindowToken(), 0);
                mLayoutEmotion.setVisibility(View.GONE);
                mBtnKeyboard.setBackgroundResource(R.drawable.btn_emotion_bg);
                mBtnKeyboard.setTag("emotion");
                hideChatToolWindow();
                break;
            case R.id.chat_tool_keyborad:
                // Back to text mode; the soft keyboard itself is not opened here.
                chat_tool_keyborad.setVisibility(View.GONE);
                chat_tool_voice.setVisibility(View.VISIBLE);
                richEditText.setVisibility(View.VISIBLE);
                mBtnKeyboard.setVisibility(View.VISIBLE);
                chat_button_voice.setVisibility(View.GONE);
                break;
            case R.id.show_face:
                hideChatToolWindow();

                break;
            case R.id.take_photo:
                doPickPhotoFromGallery();
                hideChatToolWindow();
                break;
            case R.id.select_photo:
                startTakePhoto();
                hideChatToolWindow();
                break;
            case R.id.select_location:
                // 定位后发送当前位置
                EcenApplication.getInstance().setLocationListener(new BDLocationListener() {
                    @Override
                    public void onReceiveLocation(BDLocation location) {
                        if (location != null) {
                            UIData.lat = location.getLatitude();
                            UIData.lng = location.getLongitude();
                            // A missing address string becomes "", which makes sendLocation skip
                            // sending.
                            UIData.address = (location.getAddrStr() == null ? "" : location.getAddrStr());
                            EcenApplication.getInstance().stopLocation();
                            sendLocation();
                        }
                    }

                    @Override
                    public void onReceivePoi(BDLocation poiLocation) {
                    }
                });
                EcenApplication.getInstance().startLocation();
                hideChatToolWindow();
                break;
            default:
                break;
        }

    }

    /**
     * Builds the same kind of text message as the send button, used for the initial "flag" text
     * from onCreate.
     */
    private void sendDefault(String text) {
        String fromUserId = sharedPreferences.getString(
                SharedPreferencesInfo.USERID, "");
        String fromUserName = sharedPreferences.getString(
                SharedPreferencesInfo.USERNAME, "");
        String time = TimeUtils.getCurrentTime();
        MChatMessage message = new MChatMessage();
        message.type = MChatMessage.CHAT_MESSAGE_TYPE_TEXT;
        message.content = text;
        message.fromUserId = fromUserId;
        message.fromUserName = fromUserName;
        message.toUserId = broker.getUserId();
        message.timeSend = time;
        new GetNetTimeAndSendMessageTask(message).start();
    }

    /**
     * 获取状态栏高度
     *
     * @return 状态栏高度
     */
    public int getStatusBarheight() {
        // The top of the decor view's visible display frame, which is the space taken by the
        // status bar above the window.
        Rect rect = new Rect();
        Window win = this.getWindow();
        win.getDecorView().getWindowVisibleDisplayFrame(rect);
        // 状态栏高度
        return rect.top;
    }

    public void closeMoreOperatorWindow() {
        if (moreOperatorWindow != null && moreOperatorWindow.isShowing()) {
            moreOperatorWindow.dismiss();
        }
    }

    public boolean moreOperatorIsShow() {
        if (moreOperatorWindow != null && moreOperatorWindow.isShowing()) {
            return true;
        }
        return false;
    }

    /**
     * Asks a camera app to write the photo to a new file in Config.IMAGES_FOLDER named by the
     * current time in ms; f remembers that file for onActivityResult.
     */
    private void startTakePhoto() {
        chatContentView.clean();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        f = new File(Config.IMAGES_FOLDER, System.currentTimeMillis() + ".jpg");
        Uri photoUri = Uri.fromFile(f);
        intent.putExtra("orientation", 0);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    /**
     * Counts unread messages on a new thread, then posts what 0 to mHandler so handleMessage
     * updates the badge on the main thread; the lock makes overlapping calls count one at a time.
     */
    private void loadData() {
        new Thread(new Runnable() {
            public void run() {
                mLock.lock();
                getNumFromDB();
                mLock.unlock();
                mHandler.sendEmptyMessage(0);
            }
        }).start();
    }

    private void getNumFromDB() {
        num = 0;
        ArrayList<String> arrT = DBOperator.getTableArray(ChatAppContext.db);
        for (int i = 0; i < arrT.size(); ++i) {
            String strTName = arrT.get(i);
            if (loginUser.getUserId() != null
                    && loginUser.getUserId().length() > 0)
                if (strTName.indexOf(loginUser.getUserId()) == "m".length()) {
                    num += DBOperator.getUnReadChatMessagesNum(
                            ChatAppContext.db, strTName);
                }
        }
    }

    /**
     * 加载消息
     */
    private void loadDatas() {
        // Marks the peer's messages read and notifies state listeners before the history is read.
        DBOperator.markUserMessageRead(db, this.loginUser.getUserId(),
                this.broker.getUserId());
        sessionManager.notifyMessageStateChange();
        // 取最新的20条记录
        List<MChatMessage> chatLists = DBOperator.getSingleChatMessages(db, loginUser.getUserId(), broker.getUserId(),
                0, 20);
        final List<ChatMessageViewHolder> viewHolders = new ArrayList<ChatMessageViewHolder>();
        if (flag != null && flag.equals("group")) {
            groupMsg = (GroupChatMessage) getIntent().getSerializableExtra("groupMsg");
            ChatMessageViewHolder viewHolder = chatContentView.createViewHolder(groupMsg.chatMessage);
            viewHolders.add(viewHolder);
        }
        // Rows are added in reverse of query order, so when the query returns newest first, as the
        // comment above says, the list shows the oldest at the top.
        for (int i = chatLists.size() - 1; i >= 0; i--) {
            MChatMessage messageEntity = chatLists.get(i);
            ChatMessageViewHolder viewHolder = chatContentView.createViewHolder(messageEntity);
            viewHolders.add(viewHolder);
        }
        // The holders are built on the calling thread, which is the Timer thread from onCreate or
        // the main thread from onResume, and then handed to the list through handler.
        handler.post(new Runnable() {

            @Override
            public void run() {
                chatContentView.setMessages(handler, viewHolders);

            }
        });

    }

    /**
     * 录音准备
     */
    @Override
    public void onRecordStartLoading() {
        System.out.println("-------------startloading");
        // Shows the popup only if the finger is still down; see isStopRecord.
        if (!isStopRecord)
            showVoiceWindow();
    }

    /**
     * 录音已开始，正在录音
     */
    @Override
    public void onRecordStart() {

    }

    @Override
    protected void onPause() {
        // Leaving the screen cancels any recording in progress and hides its popup.
        super.onPause();
        UIData.isChat = false;
        hideVoiceWindow();
        if (recordManager != null) {
            recordManager.cancel();
        }
    }

    private SoundManager soundManager;

    @Override
    public void onRecordFinish(String path) {
        hideVoiceWindow();
        String time = TimeUtils.getCurrentTime();
        String fromUserName = sharedPreferences.getString(
                SharedPreferencesInfo.USERNAME, "");
        File file = new File(path);
        long size = file.length();
        MChatMessage messageEntity = new MChatMessage();
        messageEntity.type = MChatMessage.CHAT_MESSAGE_TYPE_VOICE;
        messageEntity.content = "[语音]";
        messageEntity.fromUserId = loginUser.getUserId();
        messageEntity.fromUserName = fromUserName;
        messageEntity.toUserId = broker.getUserId();
        messageEntity.timeSend = time;
        messageEntity.filePath = path;
        // Duration from the last onTimeChange, at most 60000 ms.
        messageEntity.timeLen = this.timeLen;
        if (size > 0) {
            // fileName is the path from the last separator onward, separator included; for example
            // "a/v.amr" gives "/v.amr".
            messageEntity.fileName = path.substring(path.lastIndexOf(File.separator));
            messageEntity.fileSize = (int) file.length();
            try {
                messageEntity.fileData = Base64Util.encode(path);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        new GetNetTimeAndSendMessageTask(messageEntity).start();
    }

    /**
     * Marks this one message read in the database, notifies state listeners and appends it to the
     * list; both incoming and outgoing messages pass through here.
     */
    public void insertMessage(final MChatMessage message) {
        DBOperator.markUserMessageRead(db, this.loginUser.getUserId(),
                this.broker.getUserId(), (int) message.msg_id);
        sessionManager.notifyMessageStateChange();
        chatContentView.addMessage(message);
    }

    @Override
    public void onRecordCancel() {
        // Resets the seconds label, so the next recording starts from 0.
        hideVoiceWindow();
        voiceSecondsTv.setText("0''");
    }

    @Override
    public void onRecordVoiceChange(int volume) {
        // Volumes up to 500 give 0 and leave the microphone image unchanged. Above that the level
        // is volume/10000 capped at 1, so 2500 gives 0.25 and 15000 gives 1.0.
        double percent = 0;
        if (volume > 500) {
            percent = volume / 10000.0;
            if (percent > 1.0) {
                percent = 1.0;
            }
        }
        if (percent > 0) {
            microphoneImageView.setVoicePercent(percent);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onDestroy() {
        // Releases what onCreate set up: the recorder, the voice player, the three session
        // listeners and the history timer.
        super.onDestroy();
        chatContentView.clean();
        if (recordManager != null) {
            recordManager.cancel();
        }
        voicePlayer.keepStop();
        sessionManager.removeMessageListener(this);

        sessionManager.removeSendStateListener(this);
        sessionManager.removeAuthStateChangeListener(this);

        if (startTimer != null) {
            startTimer.cancel();
        }
    }

    /**
     * Sends a sticker as a plain text message carrying the holder's description.
     */
    public void onRabitChattletSelected(ChartletHolder chattletHolder) {
        String time = TimeUtils.getCurrentTime();
        String fromUserName = sharedPreferences.getString(
                SharedPreferencesInfo.USERNAME, "");
        String text = chattletHolder.getDesc();
        MChatMessage messageEntity = new MChatMessage();
        messageEntity.type = MChatMessage.CHAT_MESSAGE_TYPE_TEXT;
        messageEntity.content = text;
        messageEntity.fromUserId = loginUser.getUserId();
        messageEntity.fromUserName = fromUserName;
        messageEntity.toUserId = broker.getUserId();
        messageEntity.timeSend = time;
        new GetNetTimeAndSendMessageTask(messageEntity)
                .start();
    }

    /**
     * 消息位置
     */
    public void sendLocation() {
        // Reads the coordinates and address stored by the location listener; nothing is sent when
        // the address is empty.
        String content = UIData.address;
        double x = UIData.lat;
        double y = UIData.lng;
        if (content.length() != 0) {
            String time = TimeUtils.getCurrentTime();
            String fromUserName = sharedPreferences.getString(
                    SharedPreferencesInfo.USERNAME, "");

            MChatMessage messageEntity = new MChatMessage();
            messageEntity.type = MChatMessage.CHAT_MESSAGE_TYPE_LOCATION;
            messageEntity.content = content;
            messageEntity.fromUserId = loginUser.getUserId();
            messageEntity.fromUserName = fromUserName;
            messageEntity.toUserId = broker.getUserId();
            messageEntity.timeSend = time;
            // Coordinates are sent in their decimal string form; for example 31.2 becomes "31.2".
            messageEntity.location_x = x + "";
            messageEntity.location_y = y + "";
            new GetNetTimeAndSendMessageTask(messageEntity).start();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys always adjust the music stream with on-screen and sound feedback and are
        // consumed. Other keys go to the default handling unless a back-key release closed a popup
        // or dialog.
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:

                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
                        AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:

                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                break;
            default:
                boolean flag = false;
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            if (voiceRecordWindow != null
                                    && voiceRecordWindow.isShowing()) {
                                flag = true;
                                voiceRecordWindow.dismiss();
                            }
                            if (moreOperatorWindow.isShowing()) {
                                flag = true;
                                moreOperatorWindow.dismiss();
                            }
                            if (dlg != null && dlg.isShowing()) {

                                dlg.dismiss();
                                dlg = null;
                                flag = true;
                            }
                            break;
                    }
                }
                if (!flag) {
                    result = super.onKeyDown(keyCode, event);
                }

                break;
        }
        return result;

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    /**
     * Creates an empty file in Config.IMAGES_FOLDER, named by the current time, if it does not
     * exist; on IOException the File is returned anyway.
     */
    private File createTempFile() {

        long time = System.currentTimeMillis();
        String path = Config.IMAGES_FOLDER + time + ".jpg";
        File file = new File(path);
        if (!file.exists())
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        return file;
    }

    private final static int REQUEST_COMPRESS_BITMAP = 4;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                case REQUEST_TAKE_PHOTO:
                    // Uses the file set in startTakePhoto; if the camera wrote nothing, f is not a
                    // file and nothing is sent.
                    if (f != null && f.isFile()) {
                        sendImage(f);
                    }

                    break;
                case REQUEST_SELECT_PHOTO:
                    Uri uri = data.getData();
                    if (uri != null) {

                        // Resolves the picked content Uri to a path. Each failure on the way (no
                        // Uri, no path, no dot, unknown extension) ends in the same
                        // unknown-image-type toast.
                        String path = SystemUtil.getUrlPath(this, uri);
                        if (path != null) {
                            int tindex = path.lastIndexOf(".");
                            if (tindex != -1) {

                                // The extension is compared in lower case, so "IMG_1.JPG" gives
                                // "jpg" and is accepted, while "a.webp" is rejected.
                                String postfix = path.substring(tindex + 1)
                                        .toLowerCase(Locale.CHINA);

                                if (postfix.equals("jpg")
                                        || postfix.equals("gif")
                                        || postfix.equals("png")
                                        || postfix.equals("jpeg")
                                        || postfix.equals("bmp")
                                        || postfix.equals("wbmp")
                                        || postfix.equals("ico")
                                        || postfix.equals("jpe")) {
                                    sendImage(path);
                                } else {
                                    Toast.makeText(getApplicationContext(),
                                            "无法识别的图片类型！", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(getApplicationContext(),
                                        "无法识别的图片类型！", Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            Toast.makeText(getApplicationContext(),
                                    "无法识别的图片类型！", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "无法识别的图片类型！",
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                case REQUEST_COMPRESS_BITMAP:
                    View root = getWindow().getDecorView();
                    if (root != null)
                        root.requestLayout();
                    chatContentView.scrollToBottom();
                    break;
            }
        }
    }

    /**
     * Appends ".gif" when it is missing, so "smile" becomes "smile.gif", and uses the result as
     * both content and fileName of a GIF message.
     */
    public void sendGif(int id, String giftName) {
        if (!giftName.endsWith(".gif")) {
            giftName = giftName + ".gif";
        }
        String fromUserName = sharedPreferences.getString(
                SharedPreferencesInfo.USERNAME, "");
        Log.e("gifName", "gifName=" + giftName);
        String time = TimeUtils.getCurrentTime();
        MChatMessage messageEntity = new MChatMessage();
        messageEntity.type = MChatMessage.CHAT_MESSAGE_TYPE_GIF;
        messageEntity.content = giftName;
        messageEntity.fromUserId = loginUser.getUserId();
        messageEntity.fromUserName = fromUserName;
        messageEntity.toUserId = broker.getUserId();
        messageEntity.timeSend = time;
        messageEntity.fileName = giftName;
        new GetNetTimeAndSendMessageTask(messageEntity)
                .start();
    }

    /**
     * A missing file only shows a toast. Otherwise it builds an image message, Base64-encodes the
     * file only if it is non-empty, and sends even when encoding fails.
     */
    public void sendImage(File bm) {
        if (!bm.exists()) {
            Utils.toastMessage(this, R.string.voice_file_not_exsit);
        } else {
            String time = TimeUtils.getCurrentTime();
            String fromUserName = sharedPreferences.getString(
                    SharedPreferencesInfo.USERNAME, "");
            long size = bm.length();
            MChatMessage messageEntity = new MChatMessage();
            messageEntity.type = MChatMessage.CHAT_MESSAGE_TYPE_IMAGE;
            messageEntity.content = "[图片]";
            messageEntity.fromUserId = loginUser.getUserId();
            messageEntity.fromUserName = fromUserName;
            messageEntity.toUserId = broker.getUserId();
            messageEntity.timeSend = time;
            messageEntity.filePath = bm.getAbsolutePath();
            Log.i("filePath", "filePath=" + messageEntity.filePath);
            if (size > 0) {
                // Takes the part after the last separator; for example "a/b/123.jpg" gives
                // "123.jpg".
                messageEntity.fileName = messageEntity.filePath.substring(messageEntity.filePath.lastIndexOf(File.separator) + 1);
                messageEntity.fileSize = (int) bm.length();
                try {
                    messageEntity.fileData = Base64Util.encodeImageFile(messageEntity.filePath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            new GetNetTimeAndSendMessageTask(messageEntity).start();
        }
    }

    public void sendImage(String path) {
        File file = new File(path);
        sendImage(file);
    }

    @Override
    public boolean onNewMessage(MChatMessage message) {
        SoundManager.getInstance(this).playVoiceStart(2);
        boolean result = false;
        String touserid = sharedPreferences.getString(
                SharedPreferencesInfo.USERID, "");
        String fromId = message.fromUserId;
        String toId = message.toUserId;
        loadData();
        if (broker.getUserId().compareToIgnoreCase(fromId) == 0
                && touserid.compareToIgnoreCase(toId) == 0) {
            insertMessage(message);
            result = true;
        }
        return result;
    }

    @Override
    public void onMessageStateChange(int messageState, int msgid) {
        chatContentView.updateMessage(messageState, msgid);
        loadData();
    }

    /**
     * 处理touch事件
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Allows a new recording only if more than 500 ms have passed since the last release that
     * ended a running recording; a press at 400 ms is refused.
     */
    private boolean canVoice() {
        long current = System.currentTimeMillis();
        if (current - lastTTouchUpTime > 500) {
            return true;
        }
        return false;

    }

    /**
     * Handles the emotion/keyboard toggle and taps on the text field. The button's tag says what a
     * click does next: "keyboard" opens the soft keyboard, and "emotion" hides it and shows the
     * emotion panel.
     */
    View.OnClickListener keyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_keyboard:
                    System.out.println("------keyboard--");
                    hideChatToolWindow();
                    if (mBtnKeyboard.getTag().equals("keyboard")) {
                        showSoftInput();
                    } else {
                        hideSoftInput();
                    }

                    break;
                case R.id.rich_edittext:
                    // Tapping the text field closes the emotion and tool panels and resets the
                    // button to the emotion state.
                    hideChatToolWindow();
                    mLayoutEmotion.setVisibility(View.GONE);
                    mBtnKeyboard.setBackgroundResource(R.drawable.btn_emotion_bg);
                    mBtnKeyboard.setTag("emotion");
                    break;
            }
        }
    };

    @SuppressWarnings("deprecation")
    private void closeOperateMessageDialog() {
        if (operatreDialog != null && operatreDialog.isShowing()) {
            operatreDialog.dismiss();
        }
    }

    /**
     * Builds the long-press menu for messageEntity: copy and delete always, plus resend when the
     * message state is MESSAGE_SEND_NOT. No new dialog is made while one is showing.
     */
    private void showDialogType(int messageState) {
        final CharSequence[] items1 = new CharSequence[]{

                getString(R.string.chat_copy), getString(R.string.chat_delete)
        };
        final CharSequence[] items2 = new CharSequence[]{
                getString(R.string.chat_copy), getString(R.string.chat_delete),
                getString(R.string.chat_re_send)
        };
        CharSequence[] items = items1;
        if (messageState == MESSAGE_SEND_NOT) {
            items = items2;
        }
        final CharSequence[] fitems = items;
        if (operatreDialog == null || !operatreDialog.isShowing()) {
            operatreDialog = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.chat_operator))
                    .setItems(fitems, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int position) {
                            // Position 2 exists only in the three-item menu, so resend can be
                            // reached only for unsent messages.
                            if (position == 2) {
                                closeOperateMessageDialog();
                                sessionManager.sendMessage(broker.getUserId(),
                                        (int) messageEntity.getChatMessageEntity().msg_id,
                                        messageEntity.getChatMessageEntity());
                            } else if (position == 0) {
                                String content = messageEntity.getChatMessageEntity().content;
                                SystemUtil.copyText(ChatActivity.this,
                                        content);
                                closeOperateMessageDialog();
                            } else if (position == 1) {
                                // Delete removes the row from the database, then the list entry,
                                // then notifies state listeners.
                                DBOperator.deleteSingleChatMessage(db, loginUser.getUserId(), broker.getUserId(), messageEntity.getChatMessageEntity());
                                chatContentView.deleteMessage((int) messageEntity.getChatMessageEntity().msg_id);
                                sessionManager.notifyMessageStateChange();
                                closeOperateMessageDialog();
                            }

                        }
                    }).create();
            operatreDialog.show();
        }
    }

    /**
     * 当前点击事件
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false unless a voice-button branch returns true early.
        boolean result = false;
        switch (v.getId()) {
            case R.id.rich_edittext:
                break;
            case R.id.chat_content_lv:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        mInputManager.hideSoftInputFromWindow(richEditText.getApplicationWindowToken(), 0);
                        mLayoutEmotion.setVisibility(View.GONE);
                        mBtnKeyboard.setBackgroundResource(R.drawable.btn_emotion_bg);
                        mBtnKeyboard.setTag("emotion");
                        hideChatToolWindow();
                        break;
                }
                break;
            case R.id.chat_button_voice:
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        // ACTION_DOWN marks the finger as down, resets the popup to the microphone
                        // view and remembers y. If canVoice allows it and no recording runs,
                        // recording starts and the same event is redispatched as ACTION_MOVE;
                        // otherwise the event is consumed with true.
                        isStopRecord = false;
                        rubishVoice.setVisibility(View.GONE);
                        microphoneImageView.setVisibility(View.VISIBLE);
                        lastY = (int) event.getY();
                        chat_button_voice.setText(getString(R.string.voice_chat_tip_2));
                        if (canVoice()) {
                            if (!recordManager.isRunning()) {
                                voiceSecondsTv.setText("0''");
                                recordManager.startRecord();
                                // Redispatching as a move runs the move branch at once, at the
                                // down position.
                                event.setAction(MotionEvent.ACTION_MOVE);
                                dispatchTouchEvent(event);
                                break;
                            }
                        }
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // While recording, an upward slide beyond UP_MOVE_CHECK_NUM switches the
                        // popup to the trash view once; later moves never switch it back.
                        int y = (int) event.getY();
                        if (recordManager.isRunning()) {
                            if (rubishVoice.getVisibility() != View.VISIBLE) {
                                boolean flag = upMove(y);
                                if (flag) {
                                    voiceTipTv
                                            .setText(getString(R.string.voice_chat_tip_4));
                                    rubishVoice.setVisibility(View.VISIBLE);
                                    microphoneImageView
                                            .setVisibility(View.GONE);
                                }
                            }
                            return true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // With the popup showing on ACTION_UP, a running recording is cancelled if
                        // the trash view is visible and stopped otherwise. Without the popup, the
                        // recorder is cancelled and its time restarted.
                        isStopRecord = true;
                        lastY = 0;
                        if (voiceRecordWindow.isShowing()) {
                            voiceRecordWindow.dismiss();
                            voiceTipTv
                                    .setText(getString(R.string.voice_chat_tip_3));
                            if (recordManager.isRunning()) {
                                if (rubishVoice.getVisibility() == View.VISIBLE) {
                                    recordManager.cancel();
                                    hideVoiceWindow();
                                } else {
                                    recordManager.stopRecord();
                                    hideVoiceWindow();
                                }
                                // Only releases that ended a running recording update the canVoice
                                // timer.
                                lastTTouchUpTime = System.currentTimeMillis();
                            }
                        } else {
                            recordManager.cancel();
                            recordManager.restartTime();
                            rubishVoice.setVisibility(View.GONE);
                        }
                        chat_button_voice.setText(getString(R.string.voice_chat_tip_1));
                        break;
                }
                break;
        }
        return result;
    }


    /**
     * 语音时间长度改变
     */
    @Override
    public void onTimeChange(int ms) {
        // Formats ms as seconds and tenths; for example 12345 ms gives 12 s, remainder 345, tenths
        // 3, so "12.3''".
        int seconds = ms / 1000;
        int lessMs = ms % 1000;
        int f = lessMs / 100;
        voiceSecondsTv.setText(seconds + "." + f + "''");
        // Past 60000 ms the duration is pinned at 60000 and recording is stopped.
        if (ms > 60000) {
            timeLen = 60000;
            recordManager.stopRecord();
        } else {
            timeLen = ms;
        }
    }

    @Override
    public void onRecordError() {
        hideVoiceWindow();
        Toast.makeText(getApplicationContext(), "启动录音失败！请确定是否开启其他录音软件。",
                Toast.LENGTH_SHORT).show();
    }

    /**
     * 消息点击事件
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onClickMessage(ChatMessageViewHolder chatMessageEntity) {
        // Image messages open ShowPhotoActivity with the local file path. For voice, the list's
        // animation state decides: if it is running, any current playback is stopped and this clip
        // is played; if not, playback stops.
        switch (chatMessageEntity.getChatMessageEntity().type) {
            case MChatMessage.CHAT_MESSAGE_TYPE_IMAGE:
                Intent intent = new Intent(this, ShowPhotoActivity.class);
                intent.putExtra("locFilePath", chatMessageEntity.getChatMessageEntity().filePath);
                startActivity(intent);
                break;
            case MChatMessage.CHAT_MESSAGE_TYPE_VOICE:
            case MChatMessage.GROUP_CHAT_MESSAGE_TYPE_VOICE:
                if (chatContentView.voiceAnimIsRunning()) {
                    voicePlayer.keepStop();
                    String voicePath = chatMessageEntity.getChatMessageEntity().filePath;
                    try {
                        voicePlayer.play(voicePath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    voicePlayer.stop();
                }
                break;
        }
    }

    @Override
    public void onFinishPlay(MediaPlayer mediaPlayer) {
        // Both the end of playback and playback errors stop the list's voice animation.
        chatContentView.stopCurrentVoiceAnim();
    }

    @Override
    public void onErrorPlay() {
        chatContentView.stopCurrentVoiceAnim();
    }

    @Override
    public void onSecondsChange(int seconds) {
        chatContentView.updateCurrentVoiceSencods(seconds);
    }

    /**
     * Saves, shows and sends one outgoing message; start() is meant to be called once per message.
     */
    private class GetNetTimeAndSendMessageTask {
        private MChatMessage msg = null;

        public GetNetTimeAndSendMessageTask(MChatMessage msg) {
            this.msg = msg;
        }

        /**
         * The message is saved and inserted before the worker thread runs, so it appears at once;
         * the send itself is handed to sendHandler.
         */
        public void start() {
            DBOperator.saveNewSingleChatMessage(db, loginUser.getUserId(),
                    msg);
            insertMessage(msg);
            new Thread(new Runnable() { //耗时操作，使用线程完成


                @Override
                public void run() {
                    long time_stamp = 0;
                    if (time_stamp > 0) {
                        msg.timeSend = (TimeUtils
                                .getCurrentTime(time_stamp));

                        DBOperator.updateMessageSendTime(db,
                                loginUser.getUserId(),
                                broker.getUserId(),
                                (int) msg.msg_id,
                                msg.timeSend);
                    }
                    // The message object travels in a Bundle under "msg", the key sendHandler
                    // reads.
                    Message myMsg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("msg", msg);
                    myMsg.setData(bundle);
                    sendHandler.sendMessage(myMsg);
                }
            }).start();
        }
    }

    @Override
    public void onTooShoot() {
        Toast.makeText(getApplicationContext(), "录音时间太短!",
                Toast.LENGTH_SHORT).show();
    }

    // 隐藏软键盘
    public void hideSoft() {
        // peekDecorView returns null before the decor exists, and hiding needs a window token, so
        // both are checked.
        View view = getWindow().peekDecorView();
        if (view != null && view.getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void onButtonClick(View v) {
        Intent intent = new Intent(this, IMActivity.class);
        startActivity(intent);
    }

    /**
     * 验证状态改变
     */
    @Override
    public void onAuthStateChange(int authState) {
        // Without network the tip always says no network, whatever authState is. With network,
        // failure and in-progress show a tip and success hides it.
        if (SystemUtil.hasNet(this)) {
            switch (authState) {
                case AUTH_STATE_NOT:
                    auth_state_tip.setText(getString(R.string.login_failed));
                    auth_state_tip.setVisibility(View.VISIBLE);
                    break;
                case AUTH_STATE_ING:
                    auth_state_tip.setText(getString(R.string.login_ing));
                    auth_state_tip.setVisibility(View.VISIBLE);
                    break;
                case AUTH_STATE_SUCCESS:
                    if (auth_state_tip.getVisibility() == View.VISIBLE) {
                        auth_state_tip.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        } else {
            auth_state_tip.setText(getString(R.string.no_net));
            auth_state_tip.setVisibility(View.VISIBLE);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onLongClickMessage(ChatMessageViewHolder chatMessageEntity) {
        // Stores the pressed message first, because showDialogType's click handler reads
        // messageEntity.
        messageEntity = chatMessageEntity;
        showDialogType(chatMessageEntity.getChatMessageEntity().messageState);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Forwards to the list, then stops its scroll animation once the last item is visible.
        chatContentView.onScroll(view, firstVisibleItem, visibleItemCount,
                totalItemCount);
        int lastItem = view.getLastVisiblePosition();
        if (lastItem >= view.getCount() - 1) {
            chatContentView.stopScrollAnimation();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        chatContentView.onScrollStateChanged(view, scrollState);
    }

    @Override
    public void onRefresh() {
        // Loads earlier messages for the pair and ends the refresh indicator right after, in the
        // same call.
        chatContentView.loadPrev(loginUser.getUserId(), broker.getUserId());
        chatContentView.onRefreshComplete();
    }

    // 显示输入框
    private void showSoftInput() {
        // toggleSoftInput flips the keyboard's state, so this opens it only when it is hidden; the
        // emotion and tool panels are closed and the button returns to the emotion state.
        mInputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); //显示或隐藏输入法
        mLayoutEmotion.setVisibility(View.GONE);
        mBtnKeyboard.setBackgroundResource(R.drawable.btn_emotion_bg);
        mBtnKeyboard.setTag("emotion");
        hideChatToolWindow();
    }

    // 隐藏输入框
    public void hideSoftInput() {
        System.out.println("hide1-----");
        // Hides the keyboard and opens the emotion panel in its place, with the button now
        // offering "keyboard".
        mInputManager.hideSoftInputFromWindow(richEditText.getApplicationWindowToken(), 0);
        mLayoutEmotion.setVisibility(View.VISIBLE);
        mBtnKeyboard.setBackgroundResource(R.drawable.btn_keyboard_bg);
        mBtnKeyboard.setTag("keyboard");
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // A count of 100 or more shows "99+", 5 shows "5", and 0 hides the badge; the
                // method returns false for every message.
                if (num >= 100) {
                    badgeView.setText("99+");
                    badgeView.show();
                } else {
                    if (num > 0) {
                        badgeView.setText("" + num);
                        badgeView.show();
                    } else {
                        badgeView.hide();
                    }
                }
                break;

            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onNewGroupMessage(MChatMessage groupMessage) {
        // Group messages are not handled here; this always returns false.
        return false;
    }
}
