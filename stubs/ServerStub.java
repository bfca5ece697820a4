// Stand-in for the business web server that the app browses (the real one can't be had here).
// It answers the app's server check and serves a sign-in page, a signed-out page and plain pages
// that call the app's `app` bridge as the real pages would. JDK only.
// Run: java stubs/ServerStub.java PORT   (listens on 127.0.0.1)
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ServerStub {
	// The functions that the app calls in the page
	private static final String PAGE_FUNCTIONS = "<script>"
			+ "function autologin(user,password,system,a,b){location.href='/home?user='+encodeURIComponent(user);}"
			+ "function passScannedCode(code,ref){var e=document.getElementById(ref);if(e)e.value=code;}"
			+ "function preparePage4DirectPrinting(){document.body.className='printing';}"
			+ "function finishedDirectPrinting(){document.body.className='';}"
			+ "</script>";

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]));
		System.out.println("Server stub on http://127.0.0.1:" + server.getAddress().getPort());
	}

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", ServerStub::handle);
		server.start();
		return server;
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String body;
		if (path.equals("/erprevbrowser") && exchange.getRequestMethod().equals("POST")) {
			// The check: the hash of the posted token, system name and server key
			Map<String, String> form = new HashMap<>();
			for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
				String[] keyValue = pair.split("=", 2);
				form.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
			}
			body = String.valueOf((form.get("at") + form.get("sn") + "SERVER_KEY_PLACEHOLDER").hashCode());
			exchange.getResponseHeaders().add("Set-Cookie", "SESSIONID=" + UUID.randomUUID() + "; Path=/");
		} else if (path.equals("/")) {
			body = page("Sign in", "<form><input name='user'><input name='password' type='password'></form>",
					"app.loginpageshown(1);app.loginpageready('');");
		} else if (path.equals("/logout")) {
			body = page("Signed out", "<p>You have signed out. <a href='/'>Sign in again</a></p>", "");
		} else {
			body = page(path.replace("<", "&lt;"), "<p>This is the page " + path.replace("<", "&lt;") + "</p>", "app.userlogedin();");
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "text/html; charset=UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String page(String title, String content, String bridgeCalls) {
		return "<!DOCTYPE html><html><head><title>" + title + "</title>" + PAGE_FUNCTIONS + "</head><body><h1>" + title
				+ "</h1>" + content + "<script>if(window.app){" + bridgeCalls + "}</script></body></html>";
	}
}
