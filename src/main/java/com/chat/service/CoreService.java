/*
 * Background service that, when created, calls the app context's database and cache setup, then
 * obtains the XMPP manager singleton and starts its timer. onBind returns null, so clients cannot
 * bind.
 */
package com.chat.service;

import com.chat.constants.ChatAppContext;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class CoreService extends Service {

	private XmppServerManager xmppServerManager;
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		ChatAppContext.initDB(this);
		ChatAppContext.createCache();
		xmppServerManager = XmppServerManager.getInstance(this);
		xmppServerManager.startService(true);
		super.onCreate();
	}

}
