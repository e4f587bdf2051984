/*
 * Keeps a single XMPP connection for the app and a timer that retries connect and login every two
 * seconds. getInstance builds the singleton on first call, configuring the connection and handing
 * itself to the session manager. startService runs the timer; each tick stamps lastUpdateTime,
 * which serviceIsRunning reads. Login state changes are announced through the session manager,
 * while isReConnect, cleared by disconnecting and set by canReConnect, decides whether a tick may
 * reconnect.
 */
package com.chat.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.chat.chat.AuthStateChangeListener;
import com.chat.config.Config;
import com.chat.util.ChatJID;
import com.chat.util.SystemUtil;
import com.evdarex.util.SharedPreferencesInfo;
import com.evdarex.util.UIData;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;

public final class XmppServerManager {
	private static XmppServerManager instance = null;
	private XmppSessionManager sessionManager = null;
	private SharedPreferences sharedPreferences;
	/**
	 * Read on every tick: false makes the timer report AUTH_STATE_NOT instead of reconnecting.
	 */
	private boolean isReConnect = true;
	private Timer timer = null;
	/**
	 * Starts at construction time, so serviceIsRunning reports true for the first 20 seconds even
	 * before any tick runs.
	 */
	private long lastUpdateTime = System.currentTimeMillis();
	private boolean runService = false;
	private Context context;
	private XMPPConnection xmppConnection;
	private ConnectionConfiguration xmppConfig;
	private long lastValidateTime = 0;

	private XmppServerManager(Context context) {
		this.context = context;
		sharedPreferences = context.getSharedPreferences(
				SharedPreferencesInfo.SPNAME, context.MODE_PRIVATE);
		// Security mode enabled lets TLS be used when the server offers it; with sendPresence off,
		// login sends no presence, leaving presenceOnline to announce it.
		xmppConfig = new ConnectionConfiguration("xmpp.chat.example", Config.XMPP_PORT);
		xmppConfig
				.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
		xmppConfig.setSASLAuthenticationEnabled(true);
		xmppConfig.setCompressionEnabled(false);
		xmppConfig.setSendPresence(false);
		xmppConfig.setReconnectionAllowed(true);
		xmppConnection = new XMPPConnection(xmppConfig);
		sessionManager = XmppSessionManager.getInstance(this);
		
	}
	
	public static void disConnection(){
		if (instance!=null) {
			instance.disConnectionXmpp();;
		}
	}
	public static void canReConnect(){
		if (instance!=null) {
			instance.isReConnect = true;
		}
	}
	public void presenceOnline() {//上线
		// Sends presence only on a connected, authenticated link, so error paths may call it on a
		// half-open connection without sending anything.
		if (xmppConnection.isConnected() && xmppConnection.isAuthenticated()) {
			Presence presence = new Presence(Presence.Type.available);
			xmppConnection.sendPacket(presence);
		}
	}
	public void presenceOffline() {//下线
		if (xmppConnection.isConnected() && xmppConnection.isAuthenticated()) {
			Presence presence = new Presence(Presence.Type.unavailable);
			xmppConnection.sendPacket(presence);
		}
	}
	
	public void disConnectionXmpp(){
		// 断开后禁止重连
		isReConnect = false;
		try {
			if (xmppConnection.isConnected()){
				presenceOffline();
				xmppConnection.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void ExitService(){    //退出服务
		// 断开并禁止重连
		disConnection();
		// After the timer is cancelled no tick runs until startService is called again, so
		// canReConnect alone does not resume reconnecting, and serviceIsRunning turns false 20
		// seconds after the last tick.
		if (instance != null&& instance.timer != null) {
			instance.timer.cancel();
		}
	}
	
	public static boolean isConnenct(){
		return instance!=null && instance.xmppConnection.isConnected() && instance.xmppConnection.isAuthenticated();
	}

	public Context getContext() {
		return context;
	}

	public SharedPreferences getSharedPreferences() {
		return sharedPreferences;
	}

	public XmppSessionManager getSessionManager() {
		return sessionManager;
	}

	public static XmppServerManager getInstance(Context context) {
		// Only the first caller's context is kept; later contexts are ignored.
		if (instance == null)
			instance = new XmppServerManager(context);

		return instance;
	}

	public boolean serviceIsRunning() {
		// True when a tick ran within the last 20 seconds; e.g. 25 seconds after the timer stops,
		// it returns false.
		return System.currentTimeMillis() - lastUpdateTime < 20 * 1000;
	}

	public boolean runService() {
		return runService;
	}

	public void startService(boolean runService) {
		// Cancelling the previous timer keeps a single tick loop; the first run is immediate and
		// then repeats every 2000 ms.
		if (timer != null)
			timer.cancel();
		
		this.runService = runService;
		timer = new Timer();
		// 每2秒检查一次连接，未连接或未认证时重新连接并登录
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				lastUpdateTime = System.currentTimeMillis();
				boolean hasNet = SystemUtil.hasNet(context);
				
				if (!hasNet || !isReConnect) {
					sessionManager.notifyAuthStateChange(AuthStateChangeListener.AUTH_STATE_NOT);
					return;
				}
				
				if (!xmppConnection.isConnected()
						|| !xmppConnection.isAuthenticated()) {
					String userId = sharedPreferences.getString(SharedPreferencesInfo.USERID, "");
					String password = sharedPreferences.getString(SharedPreferencesInfo.XMPPPASSWORD, null);
					
					// Without a stored XMPP password, the numeric ECEN_ID is used as text, e.g.
					// 1024 becomes "1024", and a missing id gives "0".
					if(password == null){
						int mx_id = sharedPreferences.getInt(SharedPreferencesInfo.ECEN_ID, 0);
						password = String.valueOf(mx_id);
					}
					
					if (userId != null && password != null) {
						sessionManager.notifyAuthStateChange(AuthStateChangeListener.AUTH_STATE_ING);

						try {
							// Connect errors are only logged; the isConnected check below decides
							// whether this tick goes on to log in.
							if(!xmppConnection.isConnected()) xmppConnection.connect();
						} catch (XMPPException e) {
							e.printStackTrace();
						}catch(NullPointerException e){
							e.printStackTrace();
						}catch(IllegalStateException e){ 
							e.printStackTrace();
						}
						if (xmppConnection.isConnected()) {
							if (!xmppConnection.isAuthenticated()) {
								try {
									// Login runs only while UIData.isLogin is true; either way the
									// user reported by the connection, if any, is saved as USERID
									// through ChatJID.getID.
									if(UIData.isLogin&&userId!=null&&password!=null){//正常登陆
										xmppConnection.login(userId, password);
									}
									String anonymous_userid = xmppConnection.getUser();
									if(anonymous_userid!=null){
										sharedPreferences
												.edit()
												.putString(SharedPreferencesInfo.USERID, ChatJID.getID(anonymous_userid))
												.commit();
									}
									
									
									if (xmppConnection.isAuthenticated()) {
										// The session manager is initialised only after
										// authentication succeeds, before success is announced.
										sessionManager.initialize();
										sessionManager.notifyAuthStateChange(AuthStateChangeListener.AUTH_STATE_SUCCESS);
									}
								} catch (XMPPException e) {
									e.printStackTrace();
									// Every login failure drops the connection, so the next tick
									// starts again from connect.
									presenceOffline();
									
									xmppConnection.disconnect();
								}catch(NullPointerException e){
									e.printStackTrace();
									
									presenceOffline();
									xmppConnection.disconnect();
								}catch(IllegalStateException e){
									e.printStackTrace();
									presenceOffline();
									xmppConnection.disconnect();
								}
								
							} else {
								
								// An already authenticated link is not logged in again; only
								// availability is announced.
								presenceOnline();
								sessionManager.notifyAuthStateChange(AuthStateChangeListener.AUTH_STATE_SUCCESS);
							}
						}
					}
				}
			}
		}, 0, 2 * 1000);
	}

	private void validateAuthInfo() {
		if (sessionManager.hasSession()) {
			int userId = -1;
			String password = sharedPreferences.getString(
					SharedPreferencesInfo.PASSWORD, null);
			String accessToken = sharedPreferences.getString( SharedPreferencesInfo.ACCESS_TOKEN, null);

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			if (userId != -1 && password != null) {
				params.add(new BasicNameValuePair("userId", String.valueOf(userId)));
				params.add(new BasicNameValuePair("password", String.valueOf(password)));
			} else if (userId != -1 && accessToken != null) {
				params.add(new BasicNameValuePair("userId", String.valueOf(userId)));
				params.add(new BasicNameValuePair("accessKey", String.valueOf(accessToken)));
			}
			
			// The time is recorded only when the session manager reports a session.
			lastValidateTime = System.currentTimeMillis();
		}
	}

	public XMPPConnection getXmppConnection() {
		return xmppConnection;
	}

}
