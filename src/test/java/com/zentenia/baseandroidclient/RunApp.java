package com.zentenia.baseandroidclient;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the program under Robolectric, the Android host here. With -Dserverurl (and -Duserid,
 * -Dpassword) it types them into the login area, presses Go, waits for the server check and
 * prints what the app then shows. Not part of the plain test run: mvn test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp extends AppTestSupport {
    @Test
    public void run() throws Exception {
        ActivityMain activity = start();
        // With no serverurl the run only starts the app and reports what it shows.
        String serverurl = System.getProperty("serverurl", "");
        if (!serverurl.isEmpty()) {
            ((EditText) activity.findViewById(R.id.edit_serverurl)).setText(serverurl);
            ((EditText) activity.findViewById(R.id.edit_userid)).setText(System.getProperty("userid", ""));
            ((EditText) activity.findViewById(R.id.edit_password)).setText(System.getProperty("password", ""));
            // Cleared so the wait below sees the result of this check, not an earlier one.
            activity.confirmulrMessage = null;
            activity.findViewById(R.id.edit_serverurl_go).performClick();
            // The loading page is a file: URL, so this waits until the server page itself has
            // replaced it.
            waitUntil(() -> activity.confirmulrMessage != null && !lastUrl(activity.mainbrowser).startsWith("file:"));
        }
        System.out.println("login area: " + (activity.findViewById(R.id.login_area).getVisibility() == View.VISIBLE ? "shown" : "hidden"));
        System.out.println("main browser: " + lastUrl(activity.mainbrowser));
        if (!serverurl.isEmpty()) {
            // An empty message means the server passed the check.
            System.out.println("server check: " + (activity.confirmulrMessage.isEmpty() ? "recognised" : activity.confirmulrMessage));
        }
    }
}
