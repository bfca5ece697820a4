package com.zentenia.baseandroidclient;

import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Opens the file chooser for the page's file inputs and feeds the window's progress bar.
 */
public class WebChromeClientEx extends WebChromeClient {
	private ActivityMain activity;

	public WebChromeClientEx(ActivityMain activity_) {
		this.activity = activity_;
	}

	@Override
	public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
		activity.uploadMessage = filePathCallback;
		activity.startActivityForResult(fileChooserParams.createIntent(), ActivityMain.REQUEST_SELECT_FILE);
		return true;
	}

	// The form that WebViews before Android 5 call
	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
		activity.mUploadMessage = uploadMsg;
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType(acceptType == null || acceptType.isEmpty() ? "*/*" : acceptType);
		activity.startActivityForResult(Intent.createChooser(intent, "File Chooser"), ActivityMain.FILECHOOSER_RESULTCODE);
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// The window's progress bar runs from 0 to 10000
		activity.setProgress(newProgress * 100);
	}
}
