/*
 * A java.net cookie policy that passes every decision to CookiePolicy.ACCEPT_ORIGINAL_SERVER,
 * which accepts only cookies whose domain matches the request's host.
 */
package com.zentenia.baseandroidclient.tools;

import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.URI;

public class MyCookiePolicy implements CookiePolicy {
	String[] blacklist;
	
	public MyCookiePolicy(String[] bl){
		blacklist = bl;
	}
	
	public MyCookiePolicy(){
	}


	public boolean shouldAccept(URI uri, HttpCookie cookie) {
		return CookiePolicy.ACCEPT_ORIGINAL_SERVER.shouldAccept(uri, cookie);
	}

}
