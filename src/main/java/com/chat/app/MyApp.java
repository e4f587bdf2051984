/*
 * Application subclass that holds public user fields: id, avatar URL, username and a language
 * code.
 */
package com.chat.app;

import com.evdarex.app.EcenApplication;

public class MyApp extends EcenApplication {

	public int mUserId = 123456;
	public String mAvatarUrl = "";
	public String moTalkUsername = "";
	public int mLanguage = 0;

}
