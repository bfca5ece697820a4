package com.zentenia.baseandroidclient;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zentenia.baseandroidclient.tools.MenuItem_;
import com.zentenia.baseandroidclient.tools.SingleTabWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest extends AppTestSupport {

    @Test
    public void startShowsLoginAreaAndLoadingPage() {
        ActivityMain activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_area).getVisibility());
        assertEquals("file:///android_asset/www/laoding.html", lastUrl(activity.mainbrowser));
        assertNotNull(app(activity));
        assertEquals(View.GONE, activity.findViewById(android.R.id.tabs).getVisibility());
        // pages loaded from files get no reach into other files or sites
        assertFalse(activity.mainbrowser.getSettings().getAllowFileAccessFromFileURLs());
        assertFalse(activity.mainbrowser.getSettings().getAllowUniversalAccessFromFileURLs());
    }

    @Test
    public void goSavesTheLoginEncryptedAndTheNextStartFillsIt() throws Exception {
        ActivityMain activity = start();
        ((EditText) activity.findViewById(R.id.edit_serverurl)).setText("http://127.0.0.1:9/");
        ((EditText) activity.findViewById(R.id.edit_userid)).setText("clerk");
        ((EditText) activity.findViewById(R.id.edit_password)).setText("s3cret!");
        activity.findViewById(R.id.edit_serverurl_go).performClick();

        ActivityMain next = start();
        assertEquals("http://127.0.0.1:9/", ((EditText) next.findViewById(R.id.edit_serverurl)).getText().toString());
        assertEquals("clerk", ((EditText) next.findViewById(R.id.edit_userid)).getText().toString());
        assertEquals("s3cret!", ((EditText) next.findViewById(R.id.edit_password)).getText().toString());
        Path file = next.getDataDir().toPath().resolve("shared_prefs/secure_preferences.xml");
        String stored = new String(Files.readAllBytes(file), "UTF-8");
        assertFalse(stored.contains("clerk") || stored.contains("s3cret!") || stored.contains("127.0.0.1"));
    }

    @Test
    public void signInHandOffFromThePage() throws Exception {
        ActivityMain activity = start();
        BrowserApp app = app(activity);
        activity.serveruserid_ = "clerk";
        activity.serverpassword_ = "it's";
        fromPage(app::userlogedin);
        assertEquals(View.GONE, activity.findViewById(R.id.login_area).getVisibility());
        fromPage(() -> app.loginpageshown(1));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_area).getVisibility());
        fromPage(() -> app.loginpageready(""));
        assertEquals("javascript:autologin('clerk','it\\'s','" + activity.getSystemName() + "','1','1');", lastUrl(activity.mainbrowser));

        activity.mainbrowser.loadUrl("http://server/");
        activity.serverpassword_ = "";
        fromPage(() -> app.loginpageready(""));
        assertEquals("http://server/", lastUrl(activity.mainbrowser));
    }

    @Test
    public void tabsOpenShowAgainAndFollowTapsAndSwipes() throws Exception {
        ActivityMain activity = start();
        BrowserApp app = app(activity);
        SingleTabWidget tabs = activity.findViewById(android.R.id.tabs);
        activity.serverurl_ = "http://server";

        fromPage(() -> app.open("a.php", "A"));
        Browser tabA = activity.getCurrentTabBrowser();
        assertNotSame(activity.mainbrowser, tabA);
        assertEquals("http://server/a.php", lastUrl(tabA));
        assertEquals(View.VISIBLE, tabs.getVisibility());

        fromPage(() -> app.open("http://other/b.php", "undefined"));
        assertEquals("Tab 1", ((TextView) tabs.getChildAt(2)).getText().toString());
        assertEquals("http://other/b.php", lastUrl(activity.getCurrentTabBrowser()));

        fromPage(() -> app.open("c.php", "a"));
        assertEquals(3, tabs.getTabCount());
        assertSame(tabA, activity.getCurrentTabBrowser());

        ViewPager pager = activity.findViewById(R.id.viewpager);
        tabs.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, pager.getCurrentItem());
        assertSame(activity.mainbrowser, activity.getCurrentTabBrowser());

        pager.setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        assertEquals(2, tabs.getCurrentTab());
        assertEquals("http://other/b.php", lastUrl(activity.getCurrentTabBrowser()));
    }

    @Test
    public void signOutResetsTheTabsAndANewTabShowsItsOwnPage() throws Exception {
        ActivityMain activity = start();
        BrowserApp app = app(activity);
        SingleTabWidget tabs = activity.findViewById(android.R.id.tabs);
        activity.serverurl_ = "http://server";
        fromPage(app::userlogedin);
        fromPage(() -> app.open("a.php", "A"));

        fromPage(app::logout);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_area).getVisibility());
        assertEquals("http://server/logout", lastUrl(activity.mainbrowser));
        assertEquals(1, tabs.getTabCount());
        assertEquals(View.GONE, tabs.getVisibility());

        fromPage(() -> app.open("b.php", "B"));
        assertEquals("B", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertNotSame(activity.mainbrowser, activity.getCurrentTabBrowser());
        assertEquals("http://server/b.php", lastUrl(activity.getCurrentTabBrowser()));
    }

    @Test
    public void backKeyGoesBackWhenSignedInElseTheSecondPressExits() {
        ActivityMain activity = start();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.userlogedin();
        shadowOf(activity.mainbrowser).setCanGoBack(true);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(activity.mainbrowser).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        activity.dologout();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void destroyedWithoutExitPostsANotification() {
        NotificationManager notifications = (NotificationManager) Robolectric.setupActivity(Activity.class).getSystemService(Context.NOTIFICATION_SERVICE);
        ActivityController<ActivityMain> exited = Robolectric.buildActivity(ActivityMain.class).setup();
        exited.get().exit();
        exited.destroy();
        assertEquals(0, shadowOf(notifications).size());

        Robolectric.buildActivity(ActivityMain.class).setup().destroy();
        Notification notification = shadowOf(notifications).getNotification(ActivityMain.NOTIFICATION_ID);
        assertEquals("Android has closed the app", shadowOf(notification).getContentTitle().toString());
    }

    @Test
    public void pageDialogsShowAndConfirmReturnsTheAnswer() throws Exception {
        ActivityMain activity = start();
        BrowserApp app = app(activity);
        fromPage(() -> app.showAlert("Saved", "The order is saved"));
        assertEquals("The order is saved", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        fromPage(() -> app.alerterror("No stock"));
        assertEquals("Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        AtomicBoolean answer = new AtomicBoolean();
        Thread bridge = new Thread(() -> answer.set(app.confirm("Delete the order?")));
        bridge.start();
        waitUntil(() -> "Delete the order?".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> !bridge.isAlive());
        assertTrue(answer.get());
    }

    @Test
    public void printPreparesThePagePrintsAndFinishes() throws Exception {
        ActivityMain activity = start();
        fromPage(app(activity)::print);
        // The print service, which the host lacks, was asked for the job
        assertEquals("Feature android.software.print not available", ShadowLog.getLogsForTag("PrintManager").get(0).msg);
        assertEquals("javascript:finishedDirectPrinting();", lastUrl(activity.mainbrowser));
    }

    @Test
    public void shareSendsTheText() throws Exception {
        ActivityMain activity = start();
        fromPage(() -> app(activity).doShareThis("Order 42"));
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("Order 42", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void downloadGoesToTheDownloadServiceButBlobIsRefused() {
        ActivityMain activity = start();
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        shadowOf(activity.mainbrowser).getDownloadListener().onDownloadStart("blob:http://server/1", "", "", "text/plain", 1);
        assertEquals("Could not save the sepcified content to disk", ShadowToast.getTextOfLatestToast());
        assertEquals(0, shadowOf(downloads).getRequestCount());

        shadowOf(activity.mainbrowser).getDownloadListener().onDownloadStart("http://server/report.pdf", "", "", "application/pdf", 10);
        assertEquals(Uri.parse("http://server/report.pdf"), shadowOf(shadowOf(downloads).getRequest(0)).getUri());
        assertEquals("report.pdf", shadowOf(shadowOf(downloads).getRequest(0)).getDestination().getLastPathSegment());
        shadowOf(activity.mainbrowser).getDownloadListener().onDownloadStart("http://server/get.php?id=7", "", "attachment; filename=\"stock.csv\"", "text/csv", 10);
        assertEquals("stock.csv", shadowOf(shadowOf(downloads).getRequest(1)).getDestination().getLastPathSegment());
    }

    @Test
    public void scriptConsoleRunsTheScriptInDebugMode() {
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class);
        controller.get().debugmode = true;
        ActivityMain activity = controller.setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.javascricpt_area).getVisibility());
        ((EditText) activity.findViewById(R.id.edit_javascript)).setText(" reloadList() ");
        ((Button) activity.findViewById(R.id.edit_runscript)).performClick();
        assertEquals("javascript:reloadList();", lastUrl(activity.mainbrowser));
    }

    @Test
    public void barcodeScanHandsTheCodeToThePage() throws Exception {
        ActivityMain activity = start();
        fromPage(() -> app(activity).scanBarcode("item7"));
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "4006381333931"));
        assertEquals("javascript:passScannedCode(\"4006381333931\",\"item7\");", lastUrl(activity.mainbrowser));
    }

    @Test
    public void fileInputOpensTheChooser() {
        ActivityMain activity = start();
        ValueCallback<Uri[]> callback = uris -> { };
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[] {"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        };
        assertTrue(shadowOf(activity.mainbrowser).getWebChromeClient().onShowFileChooser(activity.mainbrowser, callback, params));
        assertSame(callback, activity.uploadMessage);
        assertEquals(ActivityMain.REQUEST_SELECT_FILE, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void olderFileChooserHandsTheChosenFileOrNothingBack() {
        ActivityMain activity = start();
        WebChromeClientEx chrome = (WebChromeClientEx) shadowOf(activity.mainbrowser).getWebChromeClient();
        Uri[] received = new Uri[1];
        chrome.openFileChooser(uri -> received[0] = uri, "image/*", "");
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri photo = Uri.parse("content://media/photo/1");
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(photo));
        assertEquals(photo, received[0]);

        chrome.openFileChooser(uri -> received[0] = uri, "image/*", "");
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(received[0]);
    }

    @Test
    public void menuActionExitsOrRunsTheItemScript() {
        ActivityMain activity = start();
        app(activity).doUserMenulAction(menuItem(0, "openOrders()"));
        assertEquals("javascript:openOrders();", lastUrl(activity.mainbrowser));
        assertFalse(activity.isFinishing());
        app(activity).doUserMenulAction(menuItem(1, ""));
        assertTrue(activity.isFinishing());
    }

    private static MenuItem_ menuItem(int actiontype, String script) {
        return (MenuItem_) Proxy.newProxyInstance(MenuItem_.class.getClassLoader(), new Class<?>[] {MenuItem_.class},
                (proxy, method, args) -> method.getName().equals("getActiontype") ? (Object) actiontype : script);
    }

    @Test
    public void assetIsReadWithItsLines() {
        String page = start().getAnAssetAsString("www/laoding.html").toString();
        assertTrue(page.startsWith("<!DOCTYPE html>\n<html>"));
        assertTrue(page.endsWith("</body></html>\n"));
    }
}
