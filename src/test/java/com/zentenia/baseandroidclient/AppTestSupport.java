package com.zentenia.baseandroidclient;

import static org.robolectric.Shadows.shadowOf;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Starts the app as Android does and makes the page's calls from the WebView's bridge thread. */
public abstract class AppTestSupport {
    protected static ActivityMain start() {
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
    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Runs a call that must not hang on its own thread, and gives its result. */
    protected static <T> T withinSeconds(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();
        return task.get(10, TimeUnit.SECONDS);
    }

    /** A local HTTP server that answers each path with the status and body set, and keeps the last request. */
    protected static class LocalServer implements AutoCloseable {
        final HttpServer server;
        final Map<String, String> answers = new ConcurrentHashMap<>();
        public volatile String method, contentType, cookie, body;

        public LocalServer() throws IOException {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                method = exchange.getRequestMethod();
                contentType = exchange.getRequestHeaders().getFirst("Content-Type");
                cookie = exchange.getRequestHeaders().getFirst("Cookie");
                body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String answer = answers.getOrDefault(exchange.getRequestURI().getPath(), "404 ");
                byte[] bytes = answer.substring(4).getBytes(StandardCharsets.UTF_8);
                boolean cut = answer.startsWith("cut");
                exchange.sendResponseHeaders(cut ? 200 : Integer.parseInt(answer.substring(0, 3)), cut ? 0 : bytes.length == 0 ? -1 : bytes.length);
                exchange.getResponseBody().write(bytes);
                if (cut) {
                    // The body is sent in chunks and the connection drops before the last one
                    exchange.getResponseBody().flush();
                    throw new IOException("connection dropped");
                }
                exchange.close();
            });
            server.start();
        }

        /** Answers the path with a status and body, given as "200 body", or "cut body" to drop the connection after the body. */
        public LocalServer answer(String path, String statusAndBody) {
            answers.put(path, statusAndBody);
            return this;
        }

        public String url(String path) {
            return "http://127.0.0.1:" + server.getAddress().getPort() + path;
        }

        @Override
        public void close() {
            server.stop(0);
        }
    }
}
