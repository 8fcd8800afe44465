/*
 * STAND-IN: the shared loopback HTTP server part of the server stand-ins (DDNSServerStandIn,
 * PushServerStandIn, CloudServiceStandIn, WebServerStandIn). It listens on 127.0.0.1 at one
 * context path the subclass names, hands each request to the subclass's answer(), and writes
 * replies for it.
 */
package com.client.rxcamview.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public abstract class LoopbackHttpStandIn<T extends LoopbackHttpStandIn<T>> {
	private final String path;
	private HttpServer server;

	/** path: the context path answer() is given requests for ("/" for all). */
	protected LoopbackHttpStandIn(String path) {
		this.path = path;
	}

	/** Listens on 127.0.0.1; port 0 takes any free port. */
	@SuppressWarnings("unchecked")
	public T start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(path, this::answer);
		server.start();
		return (T) this;
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** The base URL to give the app. */
	public String url() {
		return "http://127.0.0.1:" + port();
	}

	/** The port it listens on. */
	protected int port() {
		return server.getAddress().getPort();
	}

	/** Answers one request, ending with reply(). */
	protected abstract void answer(HttpExchange exchange) throws IOException;

	/** The request's query parameters, decoded as UTF-8 (a later one of the same name wins). */
	protected static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> query = new HashMap<String, String>();
		for (NameValuePair pair : URLEncodedUtils.parse(exchange.getRequestURI(), StandardCharsets.UTF_8)) {
			query.put(pair.getName(), pair.getValue());
		}
		return query;
	}

	/** Replies with status and body (UTF-8) of this Content-Type, and closes the exchange. */
	protected static void reply(HttpExchange exchange, int status, String contentType, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
