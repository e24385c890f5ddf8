/*
 * Stand-in for the ad server, which can't be had here: a loopback HTTP server
 * that answers each ad request with a plain ad page (one link). start() points
 * MiterixDefines.HOST_URL and TEST_HOST_URL at it.
 */
package com.miterix.api.ads;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public final class AdServer {
	private static HttpServer server;
	/** The last ad request (path and query) and how many came. */
	public static volatile String lastRequest;
	public static volatile int requests;

	/** Starts the server once; returns its base URL. */
	public static synchronized String start() {
		if (server == null) try {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			server.createContext("/", AdServer::answer);
			server.start();
			MiterixDefines.HOST_URL = MiterixDefines.TEST_HOST_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/simpleM2M/";
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return MiterixDefines.HOST_URL;
	}

	public static String page(String path) {
		return "<html><body style=\"margin:0;background:#1565c0\"><a href=\"" + MiterixDefines.HOST_URL + "click\" style=\"color:#fff;font:bold 20px sans-serif\">"
				+ (path.contains("FullScreen") ? "Full-screen ad" : "Ad") + ": tap to visit</a></body></html>";
	}

	private static void answer(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (path.contains("clientRequest")) {
			lastRequest = ex.getRequestURI().toString();
			requests++;
		}
		byte[] body = page(path).getBytes("utf-8");
		ex.getResponseHeaders().set("Content-Type", "text/html");
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
