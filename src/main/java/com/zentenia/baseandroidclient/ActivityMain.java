/*
 * Hosts a WebView client for a server the user configures: it reads the saved server URL, user id
 * and password from SecurePreferences and lets the user edit them in a login area. It then checks
 * the server in a background task, loads it into the main Browser, and sends login data through a
 * JavaScript autologin call. The main Browser gets JavaScript, storage, a custom user agent and an
 * "app" JavaScript interface, and its downloads go to the system DownloadManager. Results from the
 * Bluetooth device list, the barcode scanner and the file choosers all return through
 * onActivityResult, which routes them by request code. Text sent to printToThermal is written as
 * bytes over a static Bluetooth socket, and is held back until a device has been picked.
 */
package com.zentenia.baseandroidclient;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothSocket;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;


import com.zentenia.baseandroidclient.tools.MyCookiePolicy;
import com.zentenia.baseandroidclient.tools.MyCookieStore;
import com.zentenia.baseandroidclient.tools.SecurePreferences;
import com.zentenia.baseandroidclient.tools.Utilities;
import com.zentenia.baseandroidclient.tools.WebkitCookieManagerProxy;

import java.io.IOException;
import java.io.OutputStream;
import java.net.CookieHandler;

public class ActivityMain extends ActivityBase
{
	/**
	 * Keys under which readPrefrences and savePreferences store the server URL, user id and
	 * password; both methods must use the same keys or saved values will not be found again.
	 */
	private static String serverurl__KEY = "serverurl__KEY";
	private static String serveruserid___KEY = "serveruserid___KEY";
	private static String serverpassword___KEY = "serverpassword___KEY";
	public boolean useserverstaticresource = true;

	public String appid = "";
	public String appversion = "";
	public String appname = "";
	/**
	 * Built once in configureBrowser from the first browser's default agent, then reused for every
	 * browser configured later.
	 */
	public String UserAgent = null;
	public boolean debugmode = false;
	public String confirmulrMessage = "";

	/**
	 * Recomputed from the URL prefix each time confirmAndLoadServerUlr runs.
	 */
	public boolean ishttps = false;
	/**
	 * Set only by exit(); onDestroy reads it to tell a user exit from the system closing the app.
	 */
	public boolean calledfromdirectfinish = false;

	public static final int NOTIFICATION_ID = 1;
	/**
	 * Guards doInitTask so the cookie setup runs at most once per activity instance.
	 */
	private boolean inittaskcalled = false;
	
	boolean isSmallScreen = true;
	
	/**
	 * Counts back presses that could not navigate back; reaching 2 exits, and a successful goBack
	 * resets it to 0.
	 */
	int backbuttonexitcount = 0;
    
    /**
     * Login state set by userlogedin and dologout; when logginpageshown is true,
     * confirmAndLoadServerUlr skips the server check unless forced.
     */
    public boolean user_is_loogedin = false;
    public boolean logginpageshown = false;

	public void exit(){
    	// mark the finish as intended so onDestroy does not post a notification
    	calledfromdirectfinish = true;
    	this.finish();
    }
    
    
    /**
     * Releases tab state, browser references and the Bluetooth link; each step has its own try, so
     * one failure does not stop the rest.
     */
    private void beforeDestroy()
    {

  	 	try {
  	 		if(mapTabInfo != null) mapTabInfo.clear();
  	 		mapTabInfo = null;
		} catch (Exception e) {
		}
    	 
		try {
			if(mPagerAdapter != null) mPagerAdapter.clearAll();
			mPagerAdapter = null;
		} catch (Exception e) {
		}

    	try {
    		mViewPager = null;
    		mainbrowser = null;
    		browserapp = null;
    		downloadmananger = null;
		} catch (Exception e) {
		}

        try
        {
            // btsocket is static and shared across instances, so nulling it makes the next
            // printToThermal call open the device list again.
            if (btsocket != null)
            {
                if (outputStream != null) outputStream.close();
                btsocket.close();
                btsocket = null;
            }
        } 
        catch (IOException e)
        { 
        	e.printStackTrace();
        }
    }
    
    @Override
	protected void onDestroy() {
		// A destroy that exit() did not start is treated as the system closing the app, and the
		// user gets a notification with sound that reopens it.
		if(!calledfromdirectfinish)
		{
			this.addToNotificationBar("Android has closed the app", "Android has closed " + appname + ".\n Click to reopen it", true);
			calledfromdirectfinish = false;
		}
		
	  	beforeDestroy();
		
		super.onDestroy();
	}

    /**
     * Runs the cookie setup once; later calls return at once.
     */
    public void doInitTask() { 
		if(inittaskcalled) return;
		setCookieManager();
		this.inittaskcalled = true;
	}

    @Override
    public void setCookieManager() {
        // Make sure the CookieSyncManager is created first
        CookieSyncManager.createInstance(getApplicationContext());

        // Accept all cookies
        CookieManager.getInstance().setAcceptCookie(true); 
        
        // Registers a process-wide default CookieHandler for java.net connections, built from the
        // proxy, store and policy classes.
        CookieHandler.setDefault(new WebkitCookieManagerProxy(new MyCookieStore(), new MyCookiePolicy()));
    }

    /**
     * Current server settings: loaded by readPrefrences, replaced from the login editors when Go
     * is pressed, and written by savePreferences.
     */
    public String serverurl_ = "";
    public String serveruserid_ = "";
    public String serverpassword_ = "";
    
    private SharedPreferences prefs = null;

	/**
	 * Request codes that onActivityResult routes on; 0 is used for the Bluetooth device list and
	 * FILECHOOSER_RESULTCODE for the single-file chooser.
	 */
	public static final int REQUEST_SELECT_FILE = 100;
	public static final int REQUEST_SCAN_BARCODE = 101;
	
	/**
	 * Reference from the page, kept while the scanner activity runs and passed back with the
	 * scanned code.
	 */
	private String idofref_temp = "";
	public BrowserApp browserapp;
	public com.zentenia.erprevandroidclient.DownloadManager downloadmananger;
    
	public Browser mainbrowser;
	private final String pref_key = "YOUR_PREFERENCES_KEY";

	
	/**
	 * Order matters: preferences are read before onCreateView_rapper fills the editors, and the
	 * progress feature is requested before setContentView, as Window requires.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        readPrefrences();
        
        this.getWindow().requestFeature(Window.FEATURE_PROGRESS);
        this.getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
        doInitTask();
        
        setContentView(R.layout.activity_main);
        
        mTitle = getTitle();
        mTitle2 = mTitle;
		
        onCreateView_rapper();
		
		// These strings feed the user agent in configureBrowser and the notification text in
		// onDestroy.
		appid = getString(R.string.app_id);
    	appversion = getString(R.string.app_version);
        appname = getString(R.string.app_name);
        
        initTabs(savedInstanceState);
        
        isSmallScreen = true;
        Utilities.cleanTempDownloadPath();
    }

    
	/**
	 * Configures the main browser and starts the server load once it exists.
	 */
	public void mainBrowserAttached(Bundle savedInstanceState) {
	    /*
	     * mainBrowser has been attached 
	     * We can init more directly here for example load main url page
	     * */
	    onCreateInitBrowser(savedInstanceState);
	}

	private LinearLayout loginArea;

    private CharSequence mTitle;
    private CharSequence mTitle2;
    public ValueCallback<Uri[]> uploadMessage;

	public void showLoginArea(int visibility){
        loginArea.setVisibility(visibility);
    }

	/**
	 * Creates the JavaScript bridge if needed, configures the main browser and starts an unforced
	 * server load, which only passes login data if the login page is already shown.
	 */
	protected void onCreateInitBrowser(Bundle savedInstanceState) {
   
        if(browserapp == null) browserapp = new BrowserApp(this);
        configureBrowser(mainbrowser); 
        confirmAndLoadServerUlr(false);
    }
    
    /**
     * Applies the same settings to any Browser; JavaScript must be on for the autologin script and
     * the "app" interface to work.
     */
    public void configureBrowser(Browser browser) {
        
        WebSettings settings = browser.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        // Built-in zoom controls only on small screens; onCreate always sets isSmallScreen to
        // true.
        if(isSmallScreen) settings.setBuiltInZoomControls(true); 

        browser.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        browser.setScrollbarFadingEnabled(true); 
        
        settings.setAppCacheEnabled(true);
        settings.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());

        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setAllowContentAccess(true);

        settings.setAllowFileAccess(true);
        // General file access is allowed for the bundled asset pages, but pages loaded from file
        // URLs may not read other files or other origins.
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        
        // The suffix is appended only once; for appname "MyApp" and version "1.2" the agent
        // becomes the default string plus " AppClient_MyApp/1.2".
        if (UserAgent == null)
         UserAgent = settings.getUserAgentString() + " AppClient_" + appname + "/" + appversion;
        settings.setUserAgentString(UserAgent); // OverRide UserAgent
        
        // The same BrowserApp object is exposed to every configured browser under the name "app".
        if(browserapp == null) browserapp = new BrowserApp(this);
        browser.addJavascriptInterface(browserapp, "app");
        browser.setWebViewClient(new WebViewClientEx());
        browser.setWebChromeClient(new WebChromeClientEx(this));

        browser.setDownloadListener(new DownloadListener() {

        	 public void onDownloadStart(String url, String userAgent,
        	                               String contentDisposition, String mimetype,
        	                               long contentLength) {

                 // blob: URLs exist only inside the page and DownloadManager cannot fetch them, so
                 // they are refused with a toast.
                 if (url.startsWith("blob:")) {
                     Toast.makeText(getApplicationContext(), "Could not save the sepcified content to disk", Toast.LENGTH_LONG).show();
                     return;
                 }

        	        // The file name is guessed from the URL, Content-Disposition and MIME type,
        	        // and the system posts a notification when the download completes.
        	        DownloadManager.Request request = new DownloadManager.Request(
        	                        Uri.parse(url));
    				request.allowScanningByMediaScanner();
    				request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
    				// Save the file in the "Downloads" folder of SDCARD
    				request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, mimetype));

    				// enqueue returns at once; the transfer runs in the system service, outside
    				// this activity's lifecycle.
    				DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
    				downloadManager.enqueue(request);
    				Toast.makeText(getApplicationContext(), "Downloading File", //To notify the Client that the file is being downloaded
    						Toast.LENGTH_LONG).show();

    	        
        	 }
        });

    }
    
    /**
     * onPreExecute shows the loading page on the UI thread, doInBackground calls
     * browserapp.confirmURL off the UI thread, and onPostExecute loads the server back on the UI
     * thread. Any non-empty URL is loaded whatever the confirmation returned.
     */
    private class ServerConfirmTask extends AsyncTask
    {
        protected void onPreExecute()
        {
            ActivityMain.this.showMainTabLoading();
        }
       
        @Override
        protected Object doInBackground(Object... params) {
        	// An empty URL skips the network check and returns false.
        	if(!serverurl_.isEmpty())
        		return  browserapp.confirmURL(serverurl_);
        	else
        		return false;
        }
        
        protected void onPostExecute(Object result)
        {
        	if(!serverurl_.isEmpty())
        	{
             if(ActivityMain.this.mainbrowser != null) 
             	ActivityMain.this.mainbrowser.loadUrl(serverurl_ + "/");
             else 
             	showError("Browser Gone", "Main Browser Is Not Available");
        	 
        	}
        }
        
       public String getattemplogindata()  {
        	String firstid = "_ID1_";
        	String secondid = "_P45_";
        	String formdata,separator = ";";
        	formdata = Utilities.base64_encode(firstid + separator + secondid);
        	return     
        			 "rand=" + Utilities.time() + "&IgnoreSession=1&DBMode=1" + "&Cpage=" + "" + "&smallscreen=" + (isSmallScreen?1:0) + "&bid=" + getDeviceUniqueID()
        			 + "&formdata=" + formdata + "&" + firstid + "=" + serveruserid_
        			 + "&" + secondid + "=" + Utilities.sha1(serverpassword_); 
        }
       
    }

        public void confirmAndLoadServerUlr(boolean forceserverconfirmation) {
    	
    	if(serverurl_.startsWith("https:"))
    		this.ishttps = true;
    	else
    		this.ishttps = false;
    	
    	// The server check runs when forced, which the Go button does when the URL changed, or
    	// when no login page is up; otherwise the loaded page just gets the credentials again.
    	if((forceserverconfirmation || !this.logginpageshown))
    	{
    		// Confirm the server, then load its page
    		new ServerConfirmTask().execute();
    	}
    	else
    	{
    		//OK remote site has been already loaded 
    		//lets pass the login data anyway in case we are not logged in
    		passLoginData("");
    	}
    }

	
	/**
	 * Calls the page's autologin function with the escaped id, password and system name, only when
	 * both id and password are non-empty; an id of o'neil is sent as 'o\'neil'.
	 */
	public void passLoginData(String reserved) {
    	if(!serveruserid_.isEmpty() && !serverpassword_.isEmpty())
    	{
    		 mainbrowser.executeScript("autologin('" + escapeJsString(serveruserid_) + "','" + escapeJsString(serverpassword_) + "','" + escapeJsString(getSystemName()) + "','1','1')");	
    	}
	}

	// Escapes a value for use inside a single-quoted JavaScript string
	private static String escapeJsString(String value) {
		// Backslashes are escaped first so that the backslashes added before quotes are not
		// doubled: a\'b becomes a\\\'b.
		return value.replace("\\", "\\\\").replace("'", "\\'");
	}


	/**
	 * Resets the title, switches to the main tab and shows the bundled loading page while the
	 * server check runs.
	 */
	public void showMainTabLoading() {
           setDefaultTitle();
           showMainTab();
           if(mainbrowser != null) mainbrowser.showloadingpage();
       }    

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

    	
    	// Keys are only intercepted once the main browser exists; before that, every key goes to
    	// the default handling.
    	if(mainbrowser != null) {
    		
    		if(keyCode == KeyEvent.KEYCODE_BACK) {
    			// This is the back button event
	    		try
	    		{    
	    			showMainTab();
	    			// When logged out or with no history, presses count toward exit and the second
	    			// one calls exit(); only a goBack in between resets the count.
	    			if(!this.user_is_loogedin || !mainbrowser.canGoBack())
	    			{
	    				this.backbuttonexitcount ++;
	    				if(backbuttonexitcount >= 2) {
	    					this.exit();
	    				}
	    			}
	    			else{
	    				mainbrowser.goBack();
	    				backbuttonexitcount = 0;
	    			}
	    			
	    		}catch(Exception ex){
	    			
	    		}
	    		// Back is consumed even when the try block throws.
	    		return true;
    		}
    		
    		else if(keyCode == KeyEvent.KEYCODE_MENU) {
    			//Do nothing here
        		return true;
        	}
    		
    		else if(keyCode == KeyEvent.KEYCODE_SETTINGS) {
    			//Do nothing here
        		return true;
        	}
    	}
    	
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	
    	item.getItemId();
    		
    	return super.onOptionsItemSelected(item);
    }

	/**
	 * mTitle2 holds the display title, while mTitle keeps the activity title from onCreate for
	 * setDefaultTitle.
	 */
	public void setAppTitle(String one) {
	    mTitle2 = one;
    }

	public void setDefaultTitle() {
        mTitle2 = mTitle;
    }


    /**
     * Falls back to the main browser when the base class reports no current tab browser.
     */
    @Override
    public Browser getCurrentTabBrowser() {
    	Browser tabBrowser = super.getCurrentTabBrowser();
    	if(tabBrowser != null)
    		return tabBrowser;
    	else
    		return mainbrowser;
    }

    /**
     * Posts the notification under NOTIFICATION_ID, replacing the last one; high adds sound to the
     * lights. auto-cancel removes it when it is tapped.
     */
    public void addToNotificationBar(String subject, String brief, boolean high) {
        
        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();

		// Moves events into the big view
		bigStyle.bigText(brief);
		
		
		
		NotificationCompat.Builder noti = new NotificationCompat.Builder(
				this).setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(subject).setStyle(bigStyle).setTicker(brief).setAutoCancel(true);
		
		if(high) noti.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
		else
		noti.setDefaults(Notification.DEFAULT_LIGHTS);


    	// CLEAR_TOP with SINGLE_TOP brings an existing ActivityMain to the front rather than
    	// stacking a new one.
    	Intent i=new Intent(this, ActivityMain.class);
    	i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

    	PendingIntent contentIntent =
    	       PendingIntent.getActivity(this, 0, i, 0);
    	noti.setContentIntent(contentIntent);
    	
    	
    	
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		
		notificationManager.notify(NOTIFICATION_ID, noti.build());
		

    }
	
	/**
	 * Hides the login area and clears logginpageshown, so the next confirmAndLoadServerUlr checks
	 * the server again.
	 */
	public void userlogedin() {
		user_is_loogedin = true;
		showLoginArea(View.GONE);
		logginpageshown = false;
	}
	
	/**
	 * Shows the login area and sets logginpageshown, so pressing Go without changing the URL only
	 * resends the credentials.
	 */
	public void dologout() {
		user_is_loogedin = false;
		showLoginArea(View.VISIBLE);
		logginpageshown = true;
    	setDefaultTitle();
	}

	/**
	 * Clears all tabs, shows the loading page, then loads serverurl_ + "/logout" in the main
	 * browser.
	 */
	public void resetInterfacesAfterLogout() {
		clearAllTabs();
		mainbrowser.showloadingpage();
		mainbrowser.loadUrl(serverurl_ + "/logout");
	}
	

	/**
	 * The current field values are the defaults, so missing keys keep the empty initial strings.
	 */
	private void readPrefrences() {
		
		if(prefs == null) 
			prefs = new SecurePreferences(this,  pref_key);
		
		serverurl_ = prefs.getString(serverurl__KEY, serverurl_);
		serveruserid_ = prefs.getString(serveruserid___KEY, serveruserid_);
		serverpassword_ = prefs.getString(serverpassword___KEY, serverpassword_);
	}
	
    /**
     * commit writes synchronously on the calling thread, which here is the Go click handler.
     */
    public void savePreferences() {
    	
    	if(prefs == null) 
			prefs = new SecurePreferences(this,  pref_key);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(serverurl__KEY, serverurl_);
        editor.putString(serveruserid___KEY, serveruserid_);
        editor.putString(serverpassword___KEY, serverpassword_);
        editor.commit();
    }

 /**
  * Passes straight to scanBarcode on the calling thread.
  */
 public void scanBarcodeInAsynchThread(String data) {
	 scanBarcode(data); 
 }
 
 public void scanBarcode(String data) {
	 // Asks a barcode scanner app for a code; onActivityResult hands it to the page
	 idofref_temp = data;
	 try {
		 // Launches whichever app handles the SCAN action; the result returns under
		 // REQUEST_SCAN_BARCODE.
		 startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), REQUEST_SCAN_BARCODE);
	 } catch (ActivityNotFoundException e) {
		 showToast("No barcode scanner app is installed");
	 }
 }

 /**
  * Text waiting for a Bluetooth device to be chosen; each deferral overwrites it, so only the
  * latest job is kept.
  */
 private static String pendingdataforthermalprint = null;
 
 @Override
 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
     // Request 0 returns from the Bluetooth device list

     if (requestCode == 0) {
         try {
        	 btsocket = DeviceList.getSocket();
        	 if (btsocket != null) {
        		 Toast.makeText(getApplicationContext(), "Bluetooth Device Connected", Toast.LENGTH_LONG).show();
        		 if(pendingdataforthermalprint != null) {
        			 printToThermal(pendingdataforthermalprint);
        			 pendingdataforthermalprint = null;
        		 }
        	 } else {
        		 Toast.makeText(getApplicationContext(), "BTSOCKET still NULL", Toast.LENGTH_LONG).show();
        	 }
         } catch (Exception e) {
             e.printStackTrace();
             Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
          }
     }

     // Only a successful scan with data is forwarded, together with the reference saved in
     // scanBarcode; a cancelled scan sends nothing to the page.
     if (requestCode == REQUEST_SCAN_BARCODE && resultCode == RESULT_OK && data != null) {
         browserapp.passScannedCode(data.getStringExtra("SCAN_RESULT"), idofref_temp);
     }

     // parseResult turns a cancel into null; the callback is answered once and then dropped.
     if (requestCode == REQUEST_SELECT_FILE) {
         if (uploadMessage == null)
             return;
         uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
         uploadMessage = null;
     }

     // The single-Uri callback gets null on cancel or missing data, otherwise the chosen Uri.
     if (requestCode == FILECHOOSER_RESULTCODE) {
         if (null == mUploadMessage)
             return;
         Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
         mUploadMessage.onReceiveValue(result);
         mUploadMessage = null;
     }
 }

 public ValueCallback<Uri> mUploadMessage;
 public final static int FILECHOOSER_RESULTCODE = 2888;

 /**
  * Hashes Build.SERIAL joined with ANDROID_ID and returns the int as decimal text, which can be
  * negative, such as "-1234567".
  */
 public String getDeviceUniqueID(){
	  String deviceId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
	  
	  int hash = (Build.SERIAL + deviceId).hashCode();
	  return hash + "";
	}


 /**
  * For appversion "1.2" on model "X1" this returns "ac:1.2-X1-Android".
  */
 public String getSystemName(){
	  String phone = Build.MODEL;
	  String deviceid = "";
	  return "ac" + ":" + appversion + "-" + phone + "-" + "Android" + deviceid ;
	}


 /**
  * Binds the login views and fills them from the preferences that onCreate has already read.
  */
 public void onCreateView_rapper() {
	    //Called From Inside onCreate(Bundle savedInstanceState)
		
	   loginArea = (LinearLayout) findViewById(R.id.login_area); 
        
        TextView titleView = (TextView)findViewById(R.id.app_version);
        // At this point mTitle2 still equals the activity title.
        titleView.setText(mTitle2 + " " + getString(R.string.app_version));

    	serveruserid_editor = (EditText) findViewById(R.id.edit_userid);
    	serverpassword_editor = (EditText) findViewById(R.id.edit_password);
    	serverurl_editor = (EditText) findViewById(R.id.edit_serverurl);
    	serverurl_editor_go = (Button) findViewById(R.id.edit_serverurl_go);

    	serveruserid_editor.setText(serveruserid_);
    	serverpassword_editor.setText(serverpassword_);
    	serverurl_editor.setText(serverurl_);

    	serverurl_editor_go.requestFocus();
    	serverurl_editor_go.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showLoginArea(View.GONE);
				serveruserid_ = serveruserid_editor.getText().toString().trim();
				serverpassword_ = serverpassword_editor.getText().toString().trim();
				String oldserverurl_ = serverurl_;
				String new_serverurl_ = serverurl_editor.getText().toString().trim();
				boolean forceserverconfirmation = !(new_serverurl_.equalsIgnoreCase(oldserverurl_));
				
				serverurl_ = new_serverurl_;
				
				savePreferences();
				
				doautologin = true;
				
				confirmAndLoadServerUlr(forceserverconfirmation);
				
			}
		});
    	
    	//Debug mode ?
    	if(debugmode)
    	{
    		// Debug-only panel that runs the typed JavaScript in the main browser through
    		// executeScript.
    		LinearLayout javascricpt_area = (LinearLayout) findViewById(R.id.javascricpt_area); 
    		javascricpt_area.setVisibility(View.VISIBLE);
        	final EditText jseditor = (EditText) findViewById(R.id.edit_javascript);
        	Button jsbutton = (Button) findViewById(R.id.edit_runscript);
        	jsbutton.setOnClickListener(new View.OnClickListener() {

    			@Override
    			public void onClick(View arg0) {
    				mainbrowser.executeScript(jseditor.getText().toString().trim());
    			}
    		});  
        	
    	}

}
    
 private EditText serveruserid_editor;

 private EditText serverpassword_editor;

 private EditText serverurl_editor;

 private Button serverurl_editor_go;

 /**
  * Static, so a connection chosen from DeviceList lasts beyond this instance and can also be used
  * by the static resetPrint.
  */
 private static BluetoothSocket btsocket;
 private static OutputStream outputStream;

    byte FONT_TYPE;

    /**
     * With no socket, the text is deferred and the device list opens under request code 0, and
     * onActivityResult prints it later. Multi-line text prints its first line medium bold and
     * centred with a feed after it, and the remaining lines normal and left-aligned. Single-line
     * text prints normal and left-aligned.
     */
    public void printToThermal(String content)
    {
    	 
    		if (btsocket == null) {
    			pendingdataforthermalprint = content; // deffer it
    			Intent BTIntent = new Intent(getApplicationContext(), DeviceList.class);
			    this.startActivityForResult(BTIntent, 0);
			}  
    		else
    		{
    			try
    			{
    			
		    		Toast.makeText(getApplicationContext(), "About to print to device", Toast.LENGTH_LONG).show();
		            // The stream is fetched again on each print and stored in the static field
		            // that printCustom and printNewLine write to.
		            outputStream = btsocket.getOutputStream();
		            
		            byte[] BT_Printer_Font = new byte[] { 27, 33, 3 };
		            outputStream.write(BT_Printer_Font);
		            
		            // split drops trailing empty strings, so "A\nB\n" gives two lines, while empty
		            // content still gives one empty line.
		            String[] lines = content.split("\n");
		            if(lines.length > 1) {
		            	printCustom(lines[0], 2 , 1);
		            	printNewLine();
		            	for(int i=1;i < lines.length;i++){
		            		printCustom(lines[i],0,0);
		            	}
		            }
		            else
		            {
		            	printCustom(lines[0], 0 , 0);
		            }
		            
		            outputStream.flush();
		    		Toast.makeText(getApplicationContext(), "Finished Printing Termal", Toast.LENGTH_LONG).show();
	            
	            } catch (IOException e) {
	    			e.printStackTrace();
	    			Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
	    		}	    		
    	    	
    	    }
    		
    	
    }
 
	/**
	 * Writes a size command, an alignment command, the text in the platform default charset, then
	 * byte 10 as a line feed. A size outside 0 to 3 or an align outside 0 to 2 writes no command,
	 * so the printer keeps its previous mode.
	 */
	private void printCustom(String msg, int size, int align) throws IOException
	{
	    //Print config "mode"

	    byte[] normalText = new byte[]{0x1B, 0x21, 0x03};  // 0- normal size text
	    byte[] boldText = new byte[]{0x1B, 0x21, 0x08};  // 1- only bold text
	    byte[] boldMediumText = new byte[]{0x1B, 0x21, 0x20}; // 2- bold with medium text
	    byte[] boldLargeText = new byte[]{0x1B, 0x21, 0x10}; // 3- bold with large text
	    
	    try
	            {
	                    switch (size){
	                            case 0:
	                                    outputStream.write(normalText);
	                                    break;
	                            case 1:
	                                    outputStream.write(boldText);
	                                    break;
	                            case 2:
	                                    outputStream.write(boldMediumText);
	                                    break;
	                            case 3:
	                                    outputStream.write(boldLargeText);
	                                    break;
	                    }

	                    switch (align){
	                            case 0:
	                                    //left align
	                                    outputStream.write(PrinterCommands.ESC_ALIGN_LEFT);
	                                    break;
	                            case 1:
	                                    //center align
	                                    outputStream.write(PrinterCommands.ESC_ALIGN_CENTER);
	                                    break;
	                            case 2:
	                                    //right align
	                                    outputStream.write(PrinterCommands.ESC_ALIGN_RIGHT);
	                                    break;
	                    }
	                    outputStream.write(msg.getBytes());
	                    outputStream.write(10);
	            }
	    catch (IOException e)
	            {
	                    e.printStackTrace();
	                    // Rethrown after logging so that printToThermal's handler shows the
	                    // message and stops the job.
	                    throw e;
	            }
	}
	

	
	/**
	 * Sends the printer's feed command; failures propagate as they do in printCustom.
	 */
	private void printNewLine() throws IOException {
	    try {
	        outputStream.write(PrinterCommands.FEED_LINE);
	    } catch (IOException e) {
	        e.printStackTrace();
	        throw e;
	    }
	}

	/**
	 * Static, so it needs no instance, but it writes to outputStream, which printToThermal sets.
	 */
	public static void resetPrint() {
	    try {
	        outputStream.write(PrinterCommands.ESC_FONT_COLOR_DEFAULT);
	        outputStream.write(PrinterCommands.FS_FONT_ALIGN);
	        outputStream.write(PrinterCommands.ESC_ALIGN_LEFT);
	        outputStream.write(PrinterCommands.ESC_CANCEL_BOLD);
	        outputStream.write(10);
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	}

	private void printText(String msg) {
	    try {
	        // Print normal text
	        outputStream.write(msg.getBytes());
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	}

	private void printText(byte[] msg) {
	    try {
	        // Print normal text
	        outputStream.write(msg);
	        printNewLine();
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	}
}
