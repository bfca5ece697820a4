/*
 * Decides whether to accept a cookie by passing every call to the standard ACCEPT_ORIGINAL_SERVER
 * policy. That policy accepts a cookie only when the cookie's domain matches the host of the
 * request URI.
 */
package com.zentenia.erprevandroidclient.tools;

import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.URI;

public class MyCookiePolicy implements CookiePolicy 
{
	String blacklist[];
	
	public MyCookiePolicy(String blacklist[])
	{
		this.blacklist =blacklist;
	}
	
	public MyCookiePolicy() 
	{

	}
	
	@Override
	public boolean shouldAccept(URI uri, HttpCookie cookie) 
	{
		return CookiePolicy.ACCEPT_ORIGINAL_SERVER.shouldAccept(uri, cookie);
	}

}
