/*
 * Subclasses WebViewClient without overriding anything, so it acts exactly like the base client.
 */
package com.zentenia.baseandroidclient;

import android.webkit.WebViewClient;

public class WebViewClientEx extends WebViewClient {
}
