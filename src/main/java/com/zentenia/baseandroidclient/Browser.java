/*
 * WebView subclass that loads bundled pages from the app's www assets and runs JavaScript by
 * loading javascript: URLs. It also remembers the last other URL it loaded, and reload() goes back
 * to that page even while a local loading page is shown.
 */
package com.zentenia.baseandroidclient;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class Browser extends WebView {

	private String url_ = "";

	@Deprecated
	public Browser(Context context, AttributeSet attrs, int defStyleAttr,
			boolean privateBrowsing) {
		super(context, attrs, defStyleAttr, privateBrowsing);
	}

	public Browser(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public Browser(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Browser(Context context) {
		super(context);
	}
	
	public void loadUrlFromFile(String pathofurl){
		loadUrl("file:///android_asset/www/" + pathofurl);
	}
	
	public void showloadingpage(){
		loadUrlFromFile("laoding.html");
	}
		
	public void show404page(){
	    // Show Blank Page
	    loadUrlFromFile("blank404.html");
	}

	public void executeScript(String scriptinlineparameter){
		// A semicolon is appended and the script runs in the current page.
		loadUrl("javascript:" + scriptinlineparameter + ";");
	}

	public void savePageSource(String savepath){
		saveWebArchive(savepath);
	}
	
	@Override
	public void loadUrl(String url) {
		// file: and javascript: loads are not recorded, so url_ keeps the last remote page.
		if (!url.startsWith("file:/") && !url.startsWith("javascript:"))
			url_ = url;
		super.loadUrl(url);
	}
	
	@Override
	public void reload() {
		if (url_.isEmpty())
			super.reload();
		else
			super.loadUrl(url_);
	}

	public String getUrl_() {
		return url_;
	}
}
