/*
 * Sets up cookie handling once per application. WebView is made to accept cookies, and Java
 * networking's default CookieHandler goes through a proxy built on the app's own store and policy.
 */
package com.zentenia.baseandroidclient;

import android.app.Application;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.zentenia.baseandroidclient.tools.MyCookiePolicy;
import com.zentenia.baseandroidclient.tools.MyCookieStore;
import com.zentenia.baseandroidclient.tools.WebkitCookieManagerProxy;

import java.net.CookieHandler;

public class ThisApplication extends Application {
	private boolean inittaskcalled = false;
	/**
	 * The flag makes repeated calls do nothing after the first successful setup.
	 */
	public void doInitTask(){
		if (inittaskcalled){return;}
		setCookieManager();
		inittaskcalled =   true;
	}
	public void setCookieManager() {
		//1. Initialize the CookieSyncManager.
			CookieSyncManager.createInstance(getApplicationContext());
		// 2. Initialize the CookieManager:
			CookieManager.getInstance().setAcceptCookie(true);
		// 3. Set the default CookieHandler:
			CookieHandler.setDefault(
					new WebkitCookieManagerProxy(new MyCookieStore(), new MyCookiePolicy()));
	}
}
