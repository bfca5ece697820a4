package com.zentenia.baseandroidclient;

import static org.robolectric.Shadows.shadowOf;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/** Starts the app as Android does and makes the page's calls from the WebView's bridge thread. */
abstract class AppTestSupport {
    static ActivityMain start() {
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static BrowserApp app(ActivityMain activity) {
        return (BrowserApp) shadowOf(activity.mainbrowser).getJavascriptInterface("app");
    }

    static String lastUrl(Browser browser) {
        return shadowOf(browser).getLastLoadedUrl();
    }

    /** Runs a page call on another thread, as the WebView does, then lets the UI thread run. */
    static void fromPage(Runnable call) throws InterruptedException {
        Thread bridge = new Thread(call);
        bridge.start();
        bridge.join();
        ShadowLooper.idleMainLooper();
    }

    /** Idles the UI thread until the condition holds, for work that a background thread finishes. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /** A local HTTP server that answers each path with the status and body set, and keeps the last request. */
    static class LocalServer implements AutoCloseable {
        final HttpServer server;
        final Map<String, String> answers = new ConcurrentHashMap<>();
        volatile String method, contentType, cookie, body;

        LocalServer() throws IOException {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                method = exchange.getRequestMethod();
                contentType = exchange.getRequestHeaders().getFirst("Content-Type");
                cookie = exchange.getRequestHeaders().getFirst("Cookie");
                body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String answer = answers.getOrDefault(exchange.getRequestURI().getPath(), "404 ");
                byte[] bytes = answer.substring(4).getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(Integer.parseInt(answer.substring(0, 3)), bytes.length == 0 ? -1 : bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            });
            server.start();
        }

        /** Answers the path with a status and body, given as "200 body". */
        LocalServer answer(String path, String statusAndBody) {
            answers.put(path, statusAndBody);
            return this;
        }

        String url(String path) {
            return "http://127.0.0.1:" + server.getAddress().getPort() + path;
        }

        @Override
        public void close() {
            server.stop(0);
        }
    }
}
