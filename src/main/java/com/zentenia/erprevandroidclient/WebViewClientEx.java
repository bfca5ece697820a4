/*
 * Extends WebViewClient without overriding anything, so it behaves exactly like its parent.
 */
package com.zentenia.erprevandroidclient;

import android.webkit.WebViewClient;

public class WebViewClientEx  extends WebViewClient{

}
