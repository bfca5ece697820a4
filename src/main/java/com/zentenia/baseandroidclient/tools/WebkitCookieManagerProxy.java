package com.zentenia.baseandroidclient.tools;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The java.net cookie handler of the app: every cookie that a response of the app's own
 * requests sets also goes to the WebView's cookie manager, and the requests carry the WebView's
 * cookies, so both sides share one server session.
 */
public class WebkitCookieManagerProxy extends CookieManager {
	private final android.webkit.CookieManager webkitCookieManager = android.webkit.CookieManager.getInstance();

	public WebkitCookieManagerProxy(CookieStore store, CookiePolicy cookiePolicy) {
		super(store, cookiePolicy);
	}

	@Override
	public void put(URI uri, Map<String, List<String>> responseHeaders) throws IOException {
		if (uri == null || responseHeaders == null) {
			return;
		}
		super.put(uri, responseHeaders);
		String url = uri.toString();
		for (Map.Entry<String, List<String>> header : responseHeaders.entrySet()) {
			String name = header.getKey();
			if (name != null && (name.equalsIgnoreCase("Set-Cookie") || name.equalsIgnoreCase("Set-Cookie2"))) {
				for (String cookie : header.getValue()) {
					webkitCookieManager.setCookie(url, cookie);
				}
			}
		}
	}

	@Override
	public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders) throws IOException {
		if (uri == null || requestHeaders == null) {
			throw new IllegalArgumentException("Argument is null");
		}
		Map<String, List<String>> cookies = new HashMap<String, List<String>>();
		String cookie = webkitCookieManager.getCookie(uri.toString());
		if (cookie != null) {
			cookies.put("Cookie", Collections.singletonList(cookie));
		}
		return cookies;
	}
}
