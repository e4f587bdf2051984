/*
 * Bridges an XMPP connection to the app's chat layer: it sends single and broadcast chat messages,
 * stores incoming chat messages, and relays state changes to registered listeners. initialize()
 * attaches this object to the connection as both packet and connection listener, so every incoming
 * packet reaches processPacket; chat messages are saved through DBOperator, and auth-change or
 * single-login IQs wipe the stored session and disconnect. Sends run on a shared five-thread pool,
 * while listener callbacks are posted through a Handler to the thread that built the singleton.
 * The stored user id in SharedPreferences is read on most paths to decide whether the session is
 * authenticated and which messages belong to this user.
 */
package com.chat.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.chat.chat.AuthChangeIQ;
import com.chat.chat.AuthChangeProvider;
import com.chat.chat.AuthStateChangeListener;
import com.chat.chat.MessageListener;
import com.chat.chat.MessageSendStateListener;
import com.chat.chat.MessageStateListener;
import com.chat.chat.SingleLoginIQ;
import com.chat.chat.SingleLoginIQProvider;
import com.chat.chat.SingleLoginListener;
import com.chat.constants.ChatAppContext;
import com.chat.db.DBOperator;
import com.chat.db.UserEntity;
import com.chat.model.MChatMessage;
import com.chat.util.ChatJID;
import com.chat.util.SoundManager;
import com.evdarex.R;
import com.evdarex.ui.IMActivity;
import com.evdarex.util.SharedPreferencesInfo;
import com.evdarex.util.UIData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.OfflineMessageManager;

/**
 * Acts as its own PacketListener and ConnectionListener, so one instance handles both incoming
 * packets and connection events.
 */
public class XmppSessionManager implements PacketListener, ConnectionListener
{

	/**
	 * Singleton; only the XmppServerManager passed on the first getInstance call is ever used.
	 */
	private static XmppSessionManager instance = null;

	/**
	 * Static, so all sends share the same five worker threads; a sixth concurrent send waits in
	 * the pool's queue.
	 */
	private static ExecutorService pool = null;
	static
	{
		pool = Executors.newFixedThreadPool(5);
	}

	private OfflineMessageManager offlineMessageManager;

	/**
	 * Messages keyed by user id, held until loadSuccess delivers and removes them.
	 */
	private Map<String, MChatMessage> messageCaches = new HashMap<String, MChatMessage>();

	private List<MessageListener> messageListeners = new ArrayList<MessageListener>();
	private List<SingleLoginListener> singleLoginListeners = new ArrayList<SingleLoginListener>();
	private List<MessageStateListener> messageReadStateListeners = new ArrayList<MessageStateListener>();
	private List<AuthStateChangeListener> authStateChangeListeners = new ArrayList<AuthStateChangeListener>();
	private List<MessageSendStateListener> messageSendStateListeners = new ArrayList<MessageSendStateListener>();

	/**
	 * Bound to the Looper of the thread that constructs the singleton; every listener notification
	 * posted here runs on that thread.
	 */
	private Handler handler = new Handler();

	private XmppServerManager xmppServerManager;

	private SharedPreferences sharedPreferences;

	/**
	 * Cached at construction and refreshed in saveMessage; the state-update methods pass this
	 * cached value to DBOperator.
	 */
	private String userId = null;

	// android
	private String resources = "android";
	
	private NotificationManager notificationManager = null;

	private XMPPConnection xmppConnection;

	/**
	 * Private; instances come only from getInstance.
	 */
	private XmppSessionManager(XmppServerManager xmppServerManager)
	{
		this.xmppServerManager = xmppServerManager;
		this.sharedPreferences = xmppServerManager.getSharedPreferences();
		userId = sharedPreferences.getString(SharedPreferencesInfo.USERID, null);
	}

	public static XmppSessionManager getInstance(XmppServerManager xmppServerManager)
	{
		if (instance == null)
		{
			instance = new XmppSessionManager(xmppServerManager);
		}
		return instance;
	}

	public void initialize()
	{
		// The connection must already exist in xmppServerManager, since every later step
		// dereferences it.
		xmppConnection = xmppServerManager.getXmppConnection();
		offlineMessageManager = new OfflineMessageManager(xmppConnection);

		xmppConnection.addConnectionListener(this);
		// A null filter makes processPacket receive every packet on the connection, not only
		// messages.
		xmppConnection.addPacketListener(this, null);

		ProviderManager providerManager = ProviderManager.getInstance();
		// Registering these providers lets Smack parse the custom IQs into AuthChangeIQ and
		// SingleLoginIQ, which processPacket tests with instanceof.
		providerManager.addIQProvider("authchange", "ecen:iq:authchange", new AuthChangeProvider());
		providerManager.addIQProvider("singlelogin", "ecen:iq:singlelogin", new SingleLoginIQProvider());

		// 离线消息
		getOfflineMessages();

		// 在线状态
		xmppServerManager.presenceOnline();
	}

	private void getOfflineMessages()
	{
		// Offline storage is queried only on a connected, authenticated session; otherwise nothing
		// is fetched or deleted.
		if (xmppConnection.isConnected() && xmppConnection.isAuthenticated())
		{
			try
			{
				Iterator<Message> it = offlineMessageManager.getMessages();
				while (it.hasNext())
				{
					Message message = it.next();
				}

				// Connection is checked again because it may have dropped while the messages were
				// being read.
				if (xmppConnection.isConnected())
				{
					offlineMessageManager.deleteMessages();
				}

			}
			catch (XMPPException e)
			{
				e.printStackTrace();
			}
		}
	}

	public void notifyAuthStateChange(final int authState)
	{
		// Posted to the handler so listeners run on the handler's thread even when called from a
		// network thread.
		handler.post(new Runnable()
		{

			@Override
			public void run()
			{
				for (AuthStateChangeListener authStateChangeListener : authStateChangeListeners)
				{
					authStateChangeListener.onAuthStateChange(authState);
				}
			}
		});
	}

	/**
	 * The database update runs synchronously on the caller's thread (a pool thread when reached
	 * from sendMessage); only the listener loop is posted.
	 */
	public void notifyMessageStateChange(final boolean isSend, final String toUserId, final int msgId, final int messageState)
	{
		DBOperator.updateMessageState(ChatAppContext.db, userId, toUserId, msgId, messageState);
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				for (MessageSendStateListener callBack : messageSendStateListeners)
				{
					callBack.onMessageStateChange(messageState, msgId);
				}
			}
		});
	}

	/**
	 * Same as the single-chat variant but updates the group message table through
	 * updateGroupMessageState.
	 */
	public void notifyGroupMessageStateChange(final boolean isSend, final String toUserId, final int msgId, final int messageState)
	{
		DBOperator.updateGroupMessageState(ChatAppContext.db, userId, toUserId, msgId, messageState);
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				for (MessageSendStateListener callBack : messageSendStateListeners)
				{
					callBack.onMessageStateChange(messageState, msgId);
				}
			}
		});
	}

	/**
	 * Takes no arguments; read-state listeners are only told that something changed and must
	 * re-query themselves.
	 */
	public void notifyMessageStateChange()
	{
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				for (MessageStateListener listener : messageReadStateListeners)
				{
					listener.messageStateChange();
				}
			}
		});

	}

	// 收到新消息
	public void notifyNewMesssage(final MChatMessage messageEntity)
	{
		handler.post(new Runnable()
		{

			@Override
			public void run()
			{
				// Types other than group text and group voice are delivered through onNewMessage;
				// those two group types go through onNewGroupMessage.
				if(messageEntity != null) {
					if(messageEntity.type != MChatMessage.GROUP_CHAT_MESSAGE_TYPE_TEXT && messageEntity.type != MChatMessage.GROUP_CHAT_MESSAGE_TYPE_VOICE){
						
						// A notification is raised only while UIData.isChat is false.
						if(!UIData.isChat) {
							setMsgNotification(messageEntity);
						}
						
						// Listeners are walked from most recently added to oldest, and the first
						// one returning true consumes the message so older listeners are skipped.
						for (int i = messageListeners.size() - 1; i >= 0; i--)
						{
							MessageListener listener = messageListeners.get(i);
							if (listener.onNewMessage(messageEntity))
							{
								return;
							}
						}
					}
					else {//群聊中
						if(!UIData.isChat) {
							setMsgNotification(messageEntity);
						}
						
						for (int i = messageListeners.size() - 1; i >= 0; i--)
						{
							MessageListener listener = messageListeners.get(i);
							if (listener.onNewGroupMessage(messageEntity))
							{
								return;
							}
						}
					}
				}
			}
		});

	}

	public void addMessageListener(MessageListener messageListener)
	{
		messageListeners.add(messageListener);
	}

	public void removeMessageListener(MessageListener messageListener)
	{
		messageListeners.remove(messageListener);
	}

	public void addAuthStateChangeListener(AuthStateChangeListener authStateChangeListener)
	{
		authStateChangeListeners.add(authStateChangeListener);
	}

	public void removeAuthStateChangeListener(AuthStateChangeListener authStateChangeListener)
	{
		authStateChangeListeners.remove(authStateChangeListener);
	}

	public void addMessageReadStateListener(MessageStateListener listener)
	{
		messageReadStateListeners.add(listener);
	}

	public void removeMessageReadStateListener(MessageStateListener listener)
	{
		messageReadStateListeners.remove(listener);
	}

	public void addSendStateListener(MessageSendStateListener callBack)
	{
		messageSendStateListeners.add(callBack);
	}

	public void removeSendStateListener(MessageSendStateListener callBack)
	{
		messageSendStateListeners.remove(callBack);
	}

	public void addSingleLoginListener(SingleLoginListener listener)
	{
		singleLoginListeners.add(listener);
	}

	public void removeSingleLoginListener(SingleLoginListener listener)
	{
		singleLoginListeners.remove(listener);
	}

	public void sendMessage(final String userId, final int messageId, final MChatMessage message)
	{
		pool.execute(new Runnable()
		{

			@Override
			public void run()
			{
				// The connection state is checked on the worker thread, just before sending, so a
				// dropped session marks the message as not sent instead of attempting the send.
				if(isAuth()) {
					ChatManager manager = xmppConnection.getChatManager();
					// Builds the address as id@service/android; for user 42 on service S this
					// gives 42@S/android.
					Chat chat = manager.createChat(userId + "@" + xmppConnection.getServiceName() + "/" + resources, null);
					try
					{
						// The body is the JSON form of the MChatMessage, which is the same form
						// saveMessage parses on receipt.
						chat.sendMessage(MChatMessage.toJsonString(message));
						notifyMessageStateChange(true, userId, messageId, MessageSendStateListener.MESSAGE_SEND_SUC);
					}
					catch (XMPPException e)
					{
						e.printStackTrace();
						notifyMessageStateChange(true, userId, messageId, MessageSendStateListener.MESSAGE_SEND_NOT);
					}
				}
				else {
					notifyMessageStateChange(true, userId, messageId, MessageSendStateListener.MESSAGE_SEND_NOT);
				}
			}
		});

	}

	public void sendBroadCast(final String userId, final int messageId, final MChatMessage message)
	{
		pool.execute(new Runnable()
		{

			@Override
			public void run()
			{
				if(isAuth()) {
					ChatManager manager = xmppConnection.getChatManager();
					Chat chat = manager.createChat(userId + "@broadcast." + xmppConnection.getServiceName() + "/" + resources, null);
					try
					{
						chat.sendMessage(MChatMessage.toJsonString(message));
						notifyGroupMessageStateChange(true, userId, messageId, MessageSendStateListener.MESSAGE_SEND_SUC);
					}
					catch (XMPPException e)
					{
						e.printStackTrace();
						notifyGroupMessageStateChange(true, userId, messageId, MessageSendStateListener.MESSAGE_SEND_NOT);
					}
				}
				else {
					notifyGroupMessageStateChange(true, userId, messageId, MessageSendStateListener.MESSAGE_SEND_NOT);
				}
			}
		});
	}

	/**
	 * True when both a user id and a password are stored, regardless of whether the connection is
	 * up.
	 */
	public boolean hasSession()
	{
		String userId = sharedPreferences.getString(SharedPreferencesInfo.USERID, null);
		String password = sharedPreferences.getString(SharedPreferencesInfo.PASSWORD, null);

		if (userId == null || password == null)
		{
			return false;
		}
		
		return true;
	}

	/**
	 * Reads the user id from preferences each call, so clearSession immediately makes this return
	 * false.
	 */
	public boolean isAuth()
	{
		String userId = sharedPreferences.getString(SharedPreferencesInfo.USERID, null);

		if (userId == null || xmppConnection == null || !xmppConnection.isConnected() || !xmppConnection.isAuthenticated())
		{
			return false;
		}
		
		return true;
	}

	@Override
	public void processPacket(Packet packet)
	{
		// IQ types other than the two registered custom ones, and packets that are neither IQ nor
		// Message, are ignored.
		if (packet instanceof IQ)
		{
			IQ iq = (IQ) packet;
			if (iq instanceof AuthChangeIQ)
			{
				notifyAuthChange();
			}
			else if (iq instanceof SingleLoginIQ)
			{
				notifySingleLogin();
			}
		}
		else if (packet instanceof Message)
		{
			Message message = (Message) packet;
			processMessage(message);
		}
	}

	/**
	 * Case-insensitive match against the stored user id; when none is stored the default "" means
	 * only an empty recipient id matches.
	 */
	private boolean needReceive(String toUserId)
	{
		String userId = sharedPreferences.getString(SharedPreferencesInfo.USERID, "");
		return toUserId.compareToIgnoreCase(userId) == 0;
	}

	/**
	 * Parses the raw body into an MChatMessage, persists it only if a user id is stored, and
	 * notifies listeners in either case.
	 */
	private void saveMessage(String messageBody, boolean isRead, String fromUserId)
	{
		MChatMessage messageEntity = new MChatMessage(messageBody);
		userId = this.sharedPreferences.getString(SharedPreferencesInfo.USERID, null);
		if (userId != null)
		{
			DBOperator.saveNewSingleChatMessage(ChatAppContext.db, userId, messageEntity);
		}
		notifyNewMesssage(messageEntity);
	}

	public void processMessage(Message message)
	{
		String from = message.getFrom();
		String to = message.getTo();
		Message.Type type = message.getType();

		// Only chat-type messages whose sender and recipient both pass ChatJID.isID are handled;
		// others are dropped.
		if (type == Message.Type.chat && from != null && to != null && ChatJID.isID(from) && ChatJID.isID(to))
		{
			String fromUserId = ChatJID.getID(from);
			String toUserId = ChatJID.getID(to);
			if (needReceive(toUserId))
			{
				String content = message.getBody();
				saveMessage(content, false, fromUserId);
			}
		}
	}

	/**
	 * Clears stored credentials before disconnecting, so isAuth and hasSession already return
	 * false once the connection closes.
	 */
	private void notifyAuthChange()
	{
		clearSession();
		clearAuth();
	}

	public void clearAuth()
	{
		try
		{
			// Disconnecting is attempted only while connected; any exception thrown is printed
			// rather than propagated.
			if(xmppConnection.isConnected()) {
				xmppConnection.disconnect(); // 关闭连接
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void clearSession()
	{
		// 清除会话
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.remove(SharedPreferencesInfo.USERID);
		editor.remove(SharedPreferencesInfo.PASSWORD);
		editor.remove(SharedPreferencesInfo.API_KEY);
		editor.remove(SharedPreferencesInfo.ACCESS_TOKEN); // 清除个人信息
		// commit() writes synchronously, so the removals are on disk before the disconnect that
		// follows in notifyAuthChange and notifySingleLogin.
		editor.commit();
	}

	private void notifySingleLogin()
	{
		clearSession();
		clearAuth();
		// Unlike the other notifications these listeners are called directly on the thread that
		// delivered the packet, not through the handler.
		for (SingleLoginListener listener : singleLoginListeners)
		{
			listener.onSingleLogin();
		}
	}

	/**
	 * Delivers a cached message for this user, if one exists, then drops it from the cache so it
	 * is delivered only once.
	 */
	public void loadSuccess(UserEntity userEntity)
	{
		String userId = userEntity.getUserId();
		MChatMessage chatMessageEntity = messageCaches.get(userId);
		if (chatMessageEntity != null)
		{
			notifyNewMesssage(chatMessageEntity);
			messageCaches.remove(userId);
		}
	}

	public void loadFail(int otherId)
	{
	}

	@Override
	public void connectionClosed()
	{
	}

	@Override
	public void connectionClosedOnError(Exception ex)
	{
		// Logs the error and closes the connection if it still reports connected.
		Log.e("connectionClosedOnError", "connectionClosedOnError=" + ex.getMessage());
		try
		{
			if(xmppConnection.isConnected()) {
				xmppConnection.disconnect(); // 关闭连接
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void reconnectingIn(int seconds)
	{

	}

	@Override
	public void reconnectionFailed(Exception error)
	{

	}

	@Override
	public void reconnectionSuccessful()
	{

	}

	private void setMsgNotification(MChatMessage msg) {
		// 播放提示音
		SoundManager.getInstance(xmppServerManager.getContext()).playVoiceStart(2);
		// Looked up on every notification from the server manager's Context.
		notificationManager = (NotificationManager) xmppServerManager.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		
		Intent intent = new Intent(xmppServerManager.getContext(), IMActivity.class);
		// The "flag" extra marks that IMActivity was opened from this notification.
		intent.putExtra("flag", "notification");
		
		// Request code 0 and no flags mean every notification reuses the same PendingIntent slot.
		PendingIntent contextIntent = PendingIntent.getActivity(xmppServerManager.getContext(), 0, intent, 0);
		
		Notification notification = new Notification.Builder(xmppServerManager.getContext().getApplicationContext())
				.setSmallIcon(R.drawable.ico).setTicker(msg.content).setWhen(System.currentTimeMillis())
				.setContentTitle("Acme Chat").setContentText(msg.content).setContentIntent(contextIntent).build();
		// FLAG_ONGOING_EVENT keeps the notification from being dismissed by a swipe.
		notification.flags = Notification.FLAG_ONGOING_EVENT;

		// A fixed id of 0 means each new message replaces the previous notification rather than
		// stacking.
		notificationManager.notify(0, notification);
	}
	
}
