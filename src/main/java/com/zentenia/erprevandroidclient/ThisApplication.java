/*
 * Sets up cookie handling for the whole app once. doInitTask runs setCookieManager the first time
 * it is called and does nothing afterwards.
 */
package com.zentenia.erprevandroidclient;

import android.app.Application;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.zentenia.erprevandroidclient.tools.MyCookiePolicy;
import com.zentenia.baseandroidclient.tools.MyCookieStore;
import com.zentenia.baseandroidclient.tools.WebkitCookieManagerProxy;

import java.net.CookieHandler;

public class ThisApplication extends Application {

    /**
     * Guards doInitTask so the default cookie handler is installed only once for each Application
     * instance.
     */
    private boolean inittaskcalled =false;

    public void doInitTask(){
        if(!inittaskcalled){
          setCookieManager();
          inittaskcalled=true;
        }
    }

    /**
     * Turns on cookie acceptance in WebView. It then installs a WebkitCookieManagerProxy as the
     * process-wide default CookieHandler, which HttpURLConnection consults for requests such as
     * those in BrowserApp and DownloadManager.
     */
    public void setCookieManager(){

        CookieSyncManager.createInstance(getApplicationContext());
        CookieManager.getInstance().setAcceptCookie(true);


       WebkitCookieManagerProxy coreCookieManager = new WebkitCookieManagerProxy(new MyCookieStore(),
                new MyCookiePolicy());
        CookieHandler.setDefault(coreCookieManager);
    }
}
