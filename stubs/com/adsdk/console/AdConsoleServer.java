/*
 * Stand-in for the ad console server that answers the SDK's app check. It listens on 127.0.0.1 and
 * answers a check with the configuration stored for its appKey, one file <appKey>.json in its
 * folder, or 404 for an unknown key. It keeps each check's form fields.
 * It also stands in for the analytics server: it takes the SDK's JSON reports, posted to
 * ANALYTICS_PATH + <event>, keeps each event name with its body and answers 200.
 */
package com.adsdk.console;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdConsoleServer {
	public static final String CHECK_PATH = "/api/app/check";
	public static final String ANALYTICS_PATH = "/receive/rest/";
	private final HttpServer server;
	private final File configDir;
	public final List<Map<String, String>> checks = new CopyOnWriteArrayList<Map<String, String>>();
	/** Each analytics report received: its event name and JSON body. */
	public final List<Map.Entry<String, String>> reports = new CopyOnWriteArrayList<Map.Entry<String, String>>();

	public AdConsoleServer(File configDir) throws IOException {
		this.configDir = configDir;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext(CHECK_PATH, new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange);
			}
		});
		server.createContext(ANALYTICS_PATH, new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String event = exchange.getRequestURI().getPath().substring(ANALYTICS_PATH.length());
				String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				reports.add(new AbstractMap.SimpleImmutableEntry<String, String>(event, body));
				exchange.sendResponseHeaders(200, -1);
				exchange.close();
			}
		});
	}

	public AdConsoleServer start() {
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	/** The address to give the SDK's appCheckUrl setting. */
	public String getCheckUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + CHECK_PATH;
	}

	/** The address to give the SDK's analyticsUrl setting. */
	public String getAnalyticsUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + ANALYTICS_PATH;
	}

	private void answer(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		checks.add(form);
		String appKey = form.get("appKey");
		File config = new File(configDir, appKey + ".json");
		byte[] reply;
		int status;
		if (appKey != null && appKey.matches("[A-Za-z0-9_-]+") && config.isFile()) {
			status = 200;
			reply = Files.readAllBytes(config.toPath());
		} else {
			status = 404;
			reply = ("unknown appKey " + appKey).getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", status == 200 ? "application/json" : "text/plain");
		exchange.sendResponseHeaders(status, reply.length);
		OutputStream out = exchange.getResponseBody();
		out.write(reply);
		out.close();
	}
}
