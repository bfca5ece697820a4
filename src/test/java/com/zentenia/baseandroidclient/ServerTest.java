/*
 * Checks the server calls of BrowserApp against two local servers. ServerStub answers the check
 * and sets a session cookie, and LocalServer is given an answer for each path. The tests cover the
 * Go button flow and the message left in confirmulrMessage for each kind of failure. They also
 * check that cookies pass both ways between the app's HTTP calls and the WebView's CookieManager,
 * and what getUrlContent returns.
 */
package com.zentenia.baseandroidclient;

import static org.junit.Assert.*;

import android.webkit.CookieManager;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

import stubs.ServerStub;

@RunWith(RobolectricTestRunner.class)
public class ServerTest extends AppTestSupport {

    @Test
    public void goChecksTheServerThenLoadsIt() throws Exception {
        // Port 0 lets the system pick a free port, and the next line reads the real one back.
        HttpServer stub = ServerStub.start(0);
        try {
            String url = "http://127.0.0.1:" + stub.getAddress().getPort();
            ActivityMain activity = start();
            // A non-null value that a passing check must replace with an empty string.
            activity.confirmulrMessage = "not checked";
            ((EditText) activity.findViewById(R.id.edit_serverurl)).setText(url);
            activity.findViewById(R.id.edit_serverurl_go).performClick();
            // Right after the click, and before the check ends, the browser shows the bundled
            // loading page.
            assertEquals("file:///android_asset/www/laoding.html", lastUrl(activity.mainbrowser));
            // Once the check passes, the browser moves on to the server root, with a trailing
            // slash added to the typed URL.
            waitUntil(() -> (url + "/").equals(lastUrl(activity.mainbrowser)));
            assertEquals(url + "/", lastUrl(activity.mainbrowser));
            assertEquals("", activity.confirmulrMessage);
        } finally {
            stub.stop(0);
        }
    }

    @Test
    public void serverCheckSaysWhatWentWrong() throws Exception {
        BrowserApp app = app(start());
        // Paths are given without /erprevbrowser, which confirmURL adds itself. "/wrong" answers
        // 200 with a number the check rejects, and "/cut" ends its body early.
        try (LocalServer server = new LocalServer().answer("/wrong/erprevbrowser", "200 12345").answer("/cut/erprevbrowser", "cut 12\n3")) {
            assertFalse(app.confirmURL(server.url("/wrong")));
            assertTrue(app.activity.confirmulrMessage.contains("does not recognise this browser"));
            assertFalse(withinSeconds(() -> app.confirmURL(server.url("/cut"))));
            assertTrue(app.activity.confirmulrMessage.startsWith("Could not connect to the server at " + server.url("/cut")));
            // A path with no answer set gives the same "Could not connect" message as a dropped
            // connection.
            assertFalse(app.confirmURL(server.url("/missing")));
            assertTrue(app.activity.confirmulrMessage.startsWith("Could not connect to the server at " + server.url("/missing")));
        }
        // Nothing listens on the closed port, so the connection itself fails.
        assertFalse(app.confirmURL("http://127.0.0.1:" + closedPort()));
        assertTrue(app.activity.confirmulrMessage.startsWith("Could not connect"));
        // A URL with no scheme gets the "not correct" message instead of a connection failure.
        assertFalse(app.confirmURL("server.example"));
        assertTrue(app.activity.confirmulrMessage.startsWith("Its like the url server.example is not correct"));
    }

    @Test
    public void cookieOfTheServerCheckReachesTheWebView() throws Exception {
        HttpServer stub = ServerStub.start(0);
        try {
            String url = "http://127.0.0.1:" + stub.getAddress().getPort();
            assertTrue(app(start()).confirmURL(url));
            // The SESSIONID cookie comes from the stub's answer to the check and must be visible
            // to the WebView for the server root.
            assertTrue(CookieManager.getInstance().getCookie(url + "/").startsWith("SESSIONID="));
        } finally {
            stub.stop(0);
        }
    }

    @Test
    public void webViewCookieGoesOutOnTheAppsRequests() throws Exception {
        BrowserApp app = app(start());
        try (LocalServer server = new LocalServer().answer("/list", "200 x")) {
            // The cookie is set only in the WebView's cookie store, so the assertion shows that
            // the app's own request reads it from there.
            CookieManager.getInstance().setCookie(server.url("/"), "SESSIONID=abc");
            app.getUrlContent(server.url("/list"));
            assertEquals("SESSIONID=abc", server.cookie);
        }
    }

    @Test
    public void urlContentIsTheBodyOrNull() throws Exception {
        BrowserApp app = app(start());
        try (LocalServer server = new LocalServer().answer("/ok", "200 one\ntwo").answer("/broken", "500 oops").answer("/cut", "cut one\ntw")) {
            // The body comes back line by line, each line ending in "\n", so "one\ntwo" returns as
            // "one\ntwo\n".
            assertEquals("one\ntwo\n", app.getUrlContent(server.url("/ok")));
            // A dropped connection, a path with no answer and a 500 status each give null rather
            // than a partial or error body.
            assertNull(withinSeconds(() -> app.getUrlContent(server.url("/cut"))));
            assertNull(app.getUrlContent(server.url("/missing")));
            assertNull(app.getUrlContent(server.url("/broken")));
        }
        assertNull(app.getUrlContent("http://127.0.0.1:" + closedPort() + "/"));
    }

    /**
     * Binds a free port and closes it on leaving the try, returning a port that should have no
     * listener.
     */
    static int closedPort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
