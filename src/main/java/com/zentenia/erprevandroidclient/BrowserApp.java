/*
 * Connects the web pages shown in the client's WebViews to the hosting ActivityMain. Methods
 * marked @JavascriptInterface can be called by page script; those calls arrive off the UI thread,
 * so the ones that touch views post their work through runOnUiThread. Other methods call back into
 * page script through Browser.executeScript, for example to return a scanned code or to finish a
 * print. Two blocking HTTP helpers also live here: getUrlContent fetches a page body, and
 * confirmURL runs a POST handshake that checks the server's reply and leaves a status text in
 * activity.confirmulrMessage.
 */
package com.zentenia.erprevandroidclient;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.zentenia.baseandroidclient.ActivityMain;
import com.zentenia.baseandroidclient.Browser;
import com.zentenia.erprevandroidclient.tools.MenuItem_;
import com.zentenia.erprevandroidclient.tools.Utilities;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

public class BrowserApp {
	/**
	 * Every bridge call and helper reads or drives this activity; the constructor sets it.
	 */
	ActivityMain activity;

    BrowserApp(ActivityMain mainActivity){
        activity=mainActivity;
    }

    /**
     * Runs both logout steps on the UI thread, each in its own try block.
     */
    public void dologout(){
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                activity.dologout();
                } catch (Exception k) {
                    k.printStackTrace();
                }

                // This step is kept separate so that a failure in activity.dologout still lets the
                // interfaces be reset.
                try {
                    activity.resetInterfacesAfterLogout();
                } catch (Exception k) {
                    k.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns null below KitKat. Otherwise it queues the WebView's print adapter under the app
     * name plus " Document", using default print attributes.
     */
    private PrintJob createWebPrintJob(Browser webView) {
        PrintJob printJob=null;

        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
            PrintManager printManager = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
            String jobName=activity.getString(R.string.app_name)+" Document";
            PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter(jobName);
            printJob =printManager.print(jobName, printAdapter,new PrintAttributes.Builder().build());
        }

        return printJob;
    }

    /**
     * Brackets the print with two page functions: preparePage4DirectPrinting runs before the job
     * is created, and finishedDirectPrinting runs after it, either at once or after a delay.
     */
    public void callPrintBrowser(){
        final Browser child=activity.getCurrentTabBrowser();

        child.executeScript("preparePage4DirectPrinting();");
        PrintJob printJob=createWebPrintJob(child);

        // When the job is null or already completed, cancelled or failed, the page is restored at
        // once. Below KitKat the first test is false, so the delayed branch runs.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT && (printJob==null || printJob.isCompleted() || printJob.isCancelled() || printJob.isFailed())) {
            child.executeScript("finishedDirectPrinting()");
        }else{
            // The Handler binds to the calling thread's looper. print() calls this method on the
            // UI thread, so the delayed restore runs there 25 seconds later.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    child.executeScript("finishedDirectPrinting()");
                }
            }, 25000);
        }

    }

    /**
     * Both values are escaped before they are placed inside single-quoted script arguments. A null
     * value becomes the bare text null between the quotes, because escapeJsString returns null and
     * string concatenation prints it that way.
     */
    public void passScannedCode(String idofref,String Data) {
        activity.mainbrowser.executeScript("passScannedCode('" + escapeJsString(idofref) + "','" + escapeJsString(Data) + "')");
    }

    // escapes a value for use inside a single-quoted JavaScript string
    private static String escapeJsString(String value) {
        if (value == null)
            return null;
        // Backslashes are doubled first so the escapes added afterwards are not doubled again. For
        // example, it's becomes it\'s, and a newline becomes the two characters \n.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Numbers tabs opened without a usable title. It only ever increases, so each unnamed tab gets
     * a distinct name.
     */
    private int nonamedtabcount=0;

    /**
     * A null item does nothing. Otherwise the item's action type picks the branch: 1 exits, 2
     * saves the page, 21 does nothing, and any other value runs the item's script.
     */
    public void doUserMenulAction(MenuItem_ muitem){
        if(muitem!=null) {
            switch (muitem.getActiontype()) {
                // exit the app
                case 1:
                    try {
                        activity.exit();
                    } catch (Exception e) {

                    }
                    break;

                // save the page source to the temp download folder
                case 2:
                    String webachivedir = Utilities.getTempDownloadPath() ;

                        // The timestamp from Utilities.time() keeps successive saves from sharing
                        // a file name.
                        String webachivefie=webachivedir+"/webachive_"+ Utilities.time()+".html";

                    activity.mainbrowser.savePageSource(webachivefie);
                break;
                // Action 21 is consumed here so it never falls through to the default branch and
                // runs no script.
                case 21:
                    break;
                // For example, action type 5 brings the main tab forward and then runs
                // muitem.getActionScript() in the main browser.
                default:
                    activity.showMainTab();
                    activity.mainbrowser.executeScript(muitem.getActionScript());
            }


        }
    }


    /**
     * Hands the text to any app that accepts a plain-text ACTION_SEND intent.
     */
    @JavascriptInterface
    public void doShareThis(String textdata){
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, textdata);
        sendIntent.setType("text/plain");
        activity.startActivity(sendIntent);
    }

    /**
     * Thermal printing goes through the activity on the UI thread because bridge calls arrive on
     * another thread.
     */
    @JavascriptInterface
    public void printThermal(final String text){
        activity.runOnUiThread(new Runnable() {
            public void run() {
                activity.printToThermal(text);
            }
        });
    }



    @JavascriptInterface
    public void scanBarcode(final String refID){
        activity.runOnUiThread(new Runnable() {
            public void run() {
                activity.scanBarcodeInAsynchThread(refID);
            }
        });
    }

    /**
     * Sends a GET request with the activity's user agent and returns the body. Each line gets a
     * trailing "\n", so "a\r\nb" comes back as "a\nb\n" and an empty body comes back as "". Any
     * failure returns null.
     */
    public String getUrlContent(String weburl) {

        URL url;
        HttpURLConnection con = null;
        String ret = "";

        try {
            url = new URL(weburl);
            con = (HttpURLConnection) url.openConnection();
            con.setRequestProperty("User-Agent", activity.UserAgent);
            con.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded; charset=UTF-8");

            // Get the response
            int responseCode = con.getResponseCode();


            // Codes -1, 404 and 500 become IOExceptions with readable messages. Other error codes
            // still reach getInputStream, which throws for error statuses, so they also end in
            // null.
            if(responseCode==-1){
                throw new IOException("Invalid Server Response ");
            }else if(responseCode==HttpURLConnection.HTTP_NOT_FOUND){
                throw new IOException("The server is incompatible with this brower");
            }else if(responseCode==HttpURLConnection.HTTP_SERVER_ERROR){
                throw new IOException("The server encountered some internal issues");
            }


            BufferedReader rd = null;
            try {
                rd = new BufferedReader(new InputStreamReader(
                        con.getInputStream()));
                String line;
                line = rd.readLine();
                while (line != null) {
                    ret += line + "\n";
                    line = rd.readLine();
                }
            }finally{
                if(rd!=null){
                    try {
                        rd.close();
                    }catch (IOException ioio){

                    }
                }
            }


        } catch (MalformedURLException e) {
            if (activity.debugmode)
                e.printStackTrace();
            // Every failure path returns null and prints a stack trace only in debug mode.
            return null;
        } catch (IOException ioe1) {

            if (activity.debugmode)
                ioe1.printStackTrace();
            return null;
        } catch (Exception ioe) {

            if (activity.debugmode)
                ioe.printStackTrace();
            return null;
        }

        return ret;
    }

    /**
     * Checks that the server at weburl accepts this client. It POSTs a nonce to weburl +
     * "/erprevbrowser" and returns true only when the trimmed reply equals a hash built from that
     * nonce. activity.confirmulrMessage is empty on success and holds the reason on failure.
     */
    public boolean confirmURL(String weburl) {
        URL url;
        HttpURLConnection con = null;
        boolean ret = false;
        String ret2 = "";

        String systemName=activity.getSystemName();
        // Acts as a per-call nonce. For a system named pos1 at time 1000 ms, the hash input is
        // "pos11000", and autovalue is that hash written as decimal text.
        String autovalue=""+(systemName+new Date().getTime()).hashCode();

        BufferedReader rd = null;
        try {

            String acturl=weburl+"/erprevbrowser";
            // Sends the hash of a fixed string, the system name, the nonce and mc=1, joined as
            // form fields.
            String postdata="dt="+"YOUR_CLIENT_TOKEN".hashCode()+"&sn="+systemName+"&at="+autovalue+"&mc="+1;
            url = new URL(acturl);

            con = (HttpURLConnection) url.openConnection();

            con.setRequestMethod("POST");
            // Only the connection attempt is limited to 15 seconds; reading the response has no
            // timeout set here.
            con.setConnectTimeout(15000);
            con.setDoOutput(true);
            con.setRequestProperty("User-Agent", activity.UserAgent);
            con.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded; charset=UTF-8");

            OutputStreamWriter wr = new OutputStreamWriter(
                    con.getOutputStream());
            wr.write(postdata);
            wr.flush();

            // Get the response
            int responseCode = con.getResponseCode();

            if(responseCode==-1){
                throw new IOException("Invalid Server Response ");
            }else if(responseCode==HttpURLConnection.HTTP_NOT_FOUND){
                throw new IOException("The server is incompatible with this client");
            }else if(responseCode==HttpURLConnection.HTTP_SERVER_ERROR){
                throw new IOException("The server encountered some internal issues");
            }

            try {
                rd = new BufferedReader(new InputStreamReader(
                        con.getInputStream()));
                String line;
                line = rd.readLine();
                while (line != null) {
                    ret2 += line + "\n";
                    line = rd.readLine();
                }
            }finally{
                if(rd!=null){
                    try {
                        rd.close();
                    }catch (IOException ioio){

                    }
                }
            }

        } catch (MalformedURLException e) {
            activity.confirmulrMessage="Its like the url "+weburl+" is not correct\n "+e.getMessage();
            return ret;
        } catch (IOException ioe) {
            if(activity.debugmode){
                ioe.printStackTrace();
                Log.e("IOException", ioe.getMessage(), ioe);
            }
            activity.confirmulrMessage="Could not connect to the server at "+weburl+"\n\n Check your network connection and that the server is reachable";
            if (activity.debugmode)
                ioe.printStackTrace();


            return ret;
        } catch (Exception k) {

            if(activity.debugmode) {
                k.printStackTrace();
                Log.e("Exception", k.getMessage(), k);
            }

            activity.confirmulrMessage="Something went wrong with the server at "+weburl+"\n "+k.getMessage();
            return ret;
        }



        // This message is written before the reply is checked and is cleared only on a match. An
        // empty or non-matching reply therefore leaves it in place with ret false.
        activity.confirmulrMessage="The server at "+weburl+"\n does not recognise this browser.\nSo cannot be browsed from this browser";

        if (ret2 != null && !ret2.isEmpty()) {
            ret2 = ret2.trim();

            // The expected reply is the decimal hashCode of the nonce, the system name and a fixed
            // suffix concatenated. The comparison ignores case.
            String key=""+(autovalue+systemName+"YOUR_GENERATOR_KEY").hashCode();

            if(ret2.equalsIgnoreCase(key))
                ret = true;

            if (ret) activity.confirmulrMessage="";

        }

        return ret;
    }

    @JavascriptInterface
    public void open(String url, String title) {

        // The download manager gets the first chance to take the URL; when it does, no tab is
        // opened.
        if(activity.downloadmananger!=null && activity.downloadmananger.checkDirectDownloadURL(activity.serverurl_,url))
            return;

        // A missing title, an empty one, or the text "undefined" in any case gets a numbered name.
        // The first such call gives "Tab 1" and the next "Tab 2".
        if (title == null || title.isEmpty() || title.equalsIgnoreCase("undefined")) {
            nonamedtabcount++;
            title = "Tab " + nonamedtabcount;
        }

        final String tabTitle= title;
        final String tabUrl=url;

        activity.runOnUiThread(new Runnable() {
            public void run() {
                if(!activity.showTabByTag(tabTitle)){
                    Bundle tabargs = new Bundle();
                    tabargs.putString("name", tabTitle);

                    // Any URL starting with "http", including https, is used as is. Otherwise it
                    // is joined to the server URL, so "index.php" becomes serverurl_ +
                    // "/index.php".
                    if ((tabUrl.startsWith("http")))
                        tabargs.putString("url", tabUrl);
                    else
                        tabargs.putString("url", activity.serverurl_ + "/" + tabUrl);

                    activity.addTab(tabTitle, tabargs);
                }
            }
        });

    }

    @JavascriptInterface
    public void echodebug(String data) {
         Log.d("Echodebug:", data);

    }

    /**
     * Unlike echodebug, this is not exposed to page script. It logs the exception's message
     * together with its stack trace.
     */
    public void echodebugStack(Exception k) {
         Log.e("Echodebug", k.getMessage(), k);
    }

    @JavascriptInterface
    public void userlogedin(){

        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    activity.userlogedin();
                }catch(Exception k){

                }
            }
        });

    }

    @JavascriptInterface
    public void loginpageshown(final int usingdesktopclient){

        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    activity.dologout();
                }catch(Exception k){

                }

                // The server check goes over the network, so it runs off the UI thread
                if(usingdesktopclient==0)
                    new Thread(new Runnable() {
                        public void run() {
                            // The boolean result is dropped; the only lasting effect is the text
                            // confirmURL leaves in activity.confirmulrMessage.
                            confirmURL(activity.serverurl_);
                        }
                    }).start();
            }
        });

    }

    /**
     * Returns 1 on every call. This method and shouldhideloginform give page script fixed answers.
     */
    @JavascriptInterface
    public int shouldoveride_window_open(){
        return 1;
    }


    @JavascriptInterface
    public int shouldhideloginform(){
        return 1;
    }

    @JavascriptInterface
    public void logout() {
        dologout();
    }

    @JavascriptInterface
    public void alert(final String msg){
        showAlert(msg);
    }

    /**
     * Printing needs KitKat, so on older devices this call does nothing.
     */
    @JavascriptInterface
    public void print(){
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
                    callPrintBrowser();
                }
            }
        });
    }

    @JavascriptInterface
    public void close() {
    }

    @JavascriptInterface
    public void exit() {
        activity.exit();
    }

    public void showToast(final String toast) {
        Toast.makeText(activity, toast, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns the activity's answer directly to the calling script.
     */
    @JavascriptInterface
    public boolean confirm(String msg){
        return activity.confirm(msg);
    }

    @JavascriptInterface
    public void showAlert(String mssg) {
        showAlert("Message",mssg);
    }

    @JavascriptInterface
    public void showAlert(String title , String mssg) {
       activity.showAlert(title,mssg);
    }

    @JavascriptInterface
    public void showError(String mssg) {
        showError("Error",mssg);
    }

    @JavascriptInterface
    public void showError(String title, String mssg) {
        activity.showError(title,mssg);
    }

    /**
     * Gives page script an alert-style name that routes to the error dialog.
     */
    @JavascriptInterface
    public void alerterror(final String msg){
        showError(msg);
    }

}
