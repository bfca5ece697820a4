/*
 * Connects page JavaScript to the hosting activity and makes the app's own HTTP calls. Methods
 * marked as JavaScript interfaces run on WebView's bridge thread, so those that touch views post
 * their work to the activity with runOnUiThread. Results go back to the page by running script in
 * a browser. confirmURL runs a hash handshake with a server and leaves the outcome text in the
 * activity's confirmulrMessage. getUrlContent fetches a page as text and returns null on failure.
 */
package com.zentenia.baseandroidclient;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.print.PrintAttributes;
import android.print.PrintJob;
import android.print.PrintManager;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.zentenia.baseandroidclient.tools.MenuItem_;
import com.zentenia.baseandroidclient.tools.Utilities;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

public class BrowserApp {
	ActivityMain activity;
	/**
	 * Counts tabs opened without a usable name and only grows, so generated names run Tab 1, Tab 2
	 * and so on for this object's life.
	 */
	private int nonamedtabcount = 0;
	BrowserApp(ActivityMain activity_) {
		this.activity = activity_;
	}

	/**
	 * Dispatches on action type: 1 exits, 2 saves the main browser's page source, 21 does nothing,
	 * and any other value shows the main tab and runs the item's script there. A null item is
	 * ignored.
	 */
	public void doUserMenulAction(MenuItem_ actionmenu_) {
		if (actionmenu_ == null) {return;}

		int actiontype = actionmenu_.getActiontype();

		switch (actiontype) {
			case 1:
				try {
					// Any failure while exiting is swallowed, so the menu call never throws.
					activity.exit();
				} catch (Exception e) {
				}
				break;
			case 2:
				// Save the current page source to a temporary html file
				String tempPath =Utilities.getTempDownloadPath()+"/webachive_"+ Utilities.time()+".html";
				activity.mainbrowser.savePageSource(tempPath);
				break;
			case 21:
				break;

			default:
				// The main tab is shown first so the script runs in the browser the user will see.
				activity.showMainTab();
				activity.mainbrowser.executeScript(actionmenu_.getActionScript());
		}
	}

	/**
	 * Sends a GET, the connection's default method, and returns the body with every line ended by
	 * a newline, so a two-line body comes back as "a\nb\n". An empty body gives "". A bad URL, a
	 * -1, 404 or 500 reply, or any other exception gives null.
	 */
	public String getUrlContent(String url) {
		String urlcontent = "";
		BufferedReader reader = null;
		HttpURLConnection con = null;
		try
		{
			con = (HttpURLConnection) ( new URL(url)).openConnection();
			con.setRequestProperty("User-Agent",activity.UserAgent);
			con.setRequestProperty ( "Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			int responseCode=con.getResponseCode();
			// -1 means the reply was not valid HTTP. It and the two status codes below become
			// IOExceptions, so the catch below turns them into null.
			if(responseCode == -1) {
				throw new IOException("Invalid Server Response ");
			}
			else if(responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
				throw new IOException("The server is incompatible with this brower");
			}
			else if(responseCode == HttpURLConnection.HTTP_SERVER_ERROR) {
				throw new IOException("The server encountered some internal issues");
			}
			else
			{
				try
				{
					// Reading response from input Stream
					reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
					String line = reader.readLine();
					while( line!=null )
					{
						urlcontent += line + "\n";
						line = reader.readLine();
					}
				}
				finally
				{
					// Closing in finally releases the stream even when reading fails; a failure to
					// close is ignored.
					if (reader != null) {
						try {reader.close();} catch (IOException ex) {}
					}
				}
			}
		}
		catch(MalformedURLException ex)
		{if(activity.debugmode){ex.printStackTrace();} urlcontent = null;}
		catch(IOException ex)
		{if(activity.debugmode){ex.printStackTrace();} urlcontent = null;}
		catch(Exception ex)
		{if(activity.debugmode){ex.printStackTrace();} urlcontent = null;}
		return urlcontent;
	}
	/**
	 * POSTs to modulurl_ + "/erprevbrowser" and returns true only when the reply equals a locally
	 * computed hash. Every other outcome returns false and leaves a user-facing explanation in
	 * activity.confirmulrMessage. That field ends empty only on a match.
	 */
	public boolean confirmURL(String modulurl_) {
		String just_string_data =  "CLIENT_KEY_PLACEHOLDER";
		BufferedReader reader = null;
		HttpURLConnection con = null;
		boolean return_value  = false;
		String goodresponse = "";
		String sysname = activity.getSystemName();
		String nowtime = (new Date().getTime())+"";
		// The token mixes the system name with the current time in milliseconds, so each call
		// sends a new at value and expects a different reply.
		int token = (sysname+nowtime).hashCode();
		String posttoken = token+"";
		int val = (just_string_data).hashCode();
		// The form fields are dt, the fixed string's hashCode; sn, the system name; at, the token;
		// and mc, always 1.
		String postdata = "dt="+val + "&sn="+sysname + "&at="+posttoken + "&mc=1";
		try
		{
			con = (HttpURLConnection) ( new URL(modulurl_+"/erprevbrowser")).openConnection();
			con.setRequestMethod("POST");
			// The 15-second limit covers connecting only; reading uses the connection's default
			// timeout.
			con.setConnectTimeout(15000);
			con.setDoOutput(true);
			con.setRequestProperty("User-Agent",activity.UserAgent);
			con.setRequestProperty ( "Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");

			// Flushing pushes the body out before getResponseCode sends the request and waits for
			// the reply.
			OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());
			wr.write(postdata);
			wr.flush();
			int responseCode=con.getResponseCode();
			if(responseCode == -1) {
				throw new IOException("Invalid Server Response ");
			}
			else if(responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
				throw new IOException("The server is incompatible with this client");
			}
			else if(responseCode == HttpURLConnection.HTTP_SERVER_ERROR) {
				throw new IOException("The server encountered some internal issues");
			}
			else
			{
				try
				{
					// Reading response from input Stream
					reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
					String line = reader.readLine();
					while( line!=null )
					{
						goodresponse += line + "\n";
						line = reader.readLine();
					}
				}
				finally
				{
					if (reader != null) {
						try {reader.close();} catch (IOException ex) {}
					}
				}
			}
		}
		catch(MalformedURLException ex)
		{
			activity.confirmulrMessage  = "Its like the url " + modulurl_ +" is not correct\n "+ ex.getMessage();
			return false;
		}
		catch(IOException ex)
		{
			if(activity.debugmode){ex.printStackTrace();
				Log.e("IOException", ex.getMessage(), ex);}
			// Every IOException, including the -1, 404 and 500 cases thrown above, ends with this
			// one message, so their own texts are lost.
			activity.confirmulrMessage =
					"Could not connect to the server at " +modulurl_ +
							"\n\n Check your network connection and that the server is reachable";
			if(activity.debugmode){ex.printStackTrace();}
			return false;
		}
		catch(Exception ex)
		{
			if(activity.debugmode){ex.printStackTrace();
				Log.e("Exception", ex.getMessage(), ex);}
			activity.confirmulrMessage =
					"Something went wrong with the server at " +modulurl_ +"\n " + ex.getMessage();
			return false;
		}

		// The server must answer with the hash of the token, system name and server key
		if (goodresponse != null && !goodresponse.isEmpty())
		{
			// The expected reply is the decimal hashCode of token, system name and a second fixed
			// string. It is compared ignoring case and surrounding whitespace, so the newline
			// added while reading does not matter.
			just_string_data = posttoken+sysname+"SERVER_KEY_PLACEHOLDER";
			int val2 = (just_string_data).hashCode();
			String verifi_ = val2 + "";
			return_value =   verifi_.trim().equalsIgnoreCase(goodresponse.trim());
			activity.confirmulrMessage = "";
		}
		// An empty reply leaves return_value false, so it also gets the not-recognised message.
		if (!return_value)
		{
			activity.confirmulrMessage = "The server at " +modulurl_ +"\n does not recognise this browser.\nSo cannot be browsed from this browser";
		}
		return return_value;
	}

	/**
	 * Runs the activity's logout, then its interface reset, on the UI thread. Each step has its
	 * own guard, so a failure in the first still lets the reset run.
	 */
	public void dologout(){
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try	{activity.dologout();}catch(Exception e){e.printStackTrace();}
				try	{activity.resetInterfacesAfterLogout();}catch(Exception e){e.printStackTrace();}
			}
		});
	}
/**
 * Hands the browser's print adapter to the system print service, with default attributes and a job
 * name built from the app name. Returns null below KitKat.
 */
private PrintJob createWebPrintJob(Browser webView) {
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
		// Get a PrintManager instance
		PrintManager printManager = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);

		String jobName = activity.getString(R.string.app_name) + " Document";

		// Create a print job with name and adapter instance
		return printManager.print(jobName, webView.createPrintDocumentAdapter(jobName),
				new PrintAttributes.Builder().build());
	}
	return null;
}

	/**
	 * Lets the page prepare, starts a print job, then calls finishedDirectPrinting on the page.
	 * The call comes at once if the job is null, completed, cancelled or failed. Otherwise it
	 * comes 25 seconds later through a Handler on the calling thread's looper, whether or not the
	 * job is done.
	 */
	public void callPrintBrowser(){
		final Browser child = activity.getCurrentTabBrowser();
		child.executeScript("preparePage4DirectPrinting();");
		PrintJob printJob = createWebPrintJob(child);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			if (printJob == null || printJob.isCompleted() || printJob.isCancelled() || printJob.isFailed()) {
				child.executeScript("finishedDirectPrinting()");
				return;
			}
		}
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				child.executeScript("finishedDirectPrinting()");
			}
		}, 25000);
	}
//	Send scanned code to the web interface

public void passScannedCode(String passeddata_,String idofref_) {
	  // Both values are escaped as JSON string literals so quotes and backslashes stay inside the
	  // arguments. A null becomes the string "null" through String.valueOf.
	  activity.mainbrowser.executeScript("passScannedCode("+JSONObject.quote(String.valueOf(passeddata_))+","+ JSONObject.quote(String.valueOf(idofref_)) +")");
}

//interface methods
	@JavascriptInterface
	public int shouldhideloginform() {
		return 2;
	}
	@JavascriptInterface
	public int shouldoveride_window_open() {
		return 1;
	}
	@JavascriptInterface
	public void open(final String url_,String tabName) {
		if (tabName == null || tabName.isEmpty() || tabName.equalsIgnoreCase("undefined")){
			tabName = "Tab " + ++nonamedtabcount;
		}
		// A final copy is needed because tabName is reassigned and the Runnable can capture only
		// effectively final values.
		final String title_ = tabName;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(activity.showTabByTag(title_)) {return;}
				Bundle newpagedata_ = new Bundle();
				newpagedata_.putString("name", title_);
				if(url_.startsWith("http")){
					newpagedata_.putString("url",url_);
				}
				else{
					newpagedata_.putString("url",activity.serverurl_+"/"+url_);
				}
				activity.addTab(title_,newpagedata_);
			}
		});

	}
	@JavascriptInterface
	public void close() {
	}
	@JavascriptInterface
	public void echodebug(String msg) {
		Log.d("Echodebug:", msg);
	}
	public void echodebugStack(Exception ex) {
		Log.e("Echodebug", ex.getMessage(), ex);
	}

	@JavascriptInterface
	public void logout() {
		dologout();
	}

	@JavascriptInterface
	public void alert(String msg) {
		showAlert(msg);
	}
	/**
	 * Printing starts on the UI thread and only on KitKat or later, the same level
	 * createWebPrintJob requires.
	 */
	@JavascriptInterface
	public void print() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
					callPrintBrowser();
				}
			}
		});
	}
	@JavascriptInterface
	public void exit() {
		activity.exit();
	}

	public void showToast(String msg) {
		Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
	}
	@JavascriptInterface
	public boolean confirm(String msg){
		return activity.confirm(msg);
	}
	@JavascriptInterface
	public void showAlert(String msg) {
		showAlert("Message",msg);
	}
	@JavascriptInterface
	public void showAlert(String title, String msg) {
		activity.showAlert(title, msg);
	}
	@JavascriptInterface
	public void showError(String msg) {
		showError("Error",msg);
	}
	@JavascriptInterface
	public void showError(String title, String msg) {
		activity.showError(title, msg);
	}
	@JavascriptInterface
	public void alerterror(String msg) {
		showError(msg);
	}
	@JavascriptInterface
	public void printThermal(final String textdata) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.printToThermal(textdata);
			}
		});
	}
	@JavascriptInterface
	public void scanBarcode(final String idofref_) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.scanBarcodeInAsynchThread(idofref_);
			}
		});
	}
	@JavascriptInterface
	public void doShareThis(String textToShare){
		// Sends the text through a plain-text ACTION_SEND intent with no chooser, started straight
		// from the bridge thread.
		Intent emailIntent = new Intent();
		emailIntent.setAction(Intent.ACTION_SEND);
		emailIntent.putExtra(Intent.EXTRA_TEXT, textToShare);
		emailIntent.setType("text/plain");
		activity.startActivity(emailIntent);
	}
	@JavascriptInterface
	public void userlogedin() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try{activity.userlogedin();}catch(Exception e){}
			}
		});
	}

	@JavascriptInterface
	public void loginpageshown(int usingdesktopclient_) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try{activity.dologout();}catch(Exception e){}
			}
		});
	}
	@JavascriptInterface
	public void loginpageready(final String passeddata_) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Login data is passed on only when the activity's doautologin flag is set; any
				// error is ignored.
				try{if(activity.doautologin){activity.passLoginData(passeddata_);}}catch(Exception e){}
			}
		});
	}

}
