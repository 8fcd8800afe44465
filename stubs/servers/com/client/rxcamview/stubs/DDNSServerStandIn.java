/*
 * STAND-IN: a small DDNS server on the loopback interface, standing in for the real DDNS server,
 * which can't be had here. It answers util.DDNSHttpQuery's one request,
 * GET /ddns/query?id=<device id>, with 200 {"id","ip","port"} for an id it was given and 404
 * otherwise. Tests start it and point the app at it with the system property
 * "rxcamview.ddns.server" (DDNSHttpQuery.SERVER_PROPERTY); main() runs it by hand.
 */
package com.client.rxcamview.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DDNSServerStandIn extends LoopbackHttpStandIn<DDNSServerStandIn> {
	private final Map<String, String[]> devices = new ConcurrentHashMap<String, String[]>();
	private final List<String> queried = Collections.synchronizedList(new ArrayList<String>());

	public DDNSServerStandIn() {
		super("/ddns/query");
	}

	/** Makes id resolve to ip and port. */
	public DDNSServerStandIn register(String id, String ip, int port) {
		devices.put(id, new String[] { ip, String.valueOf(port) });
		return this;
	}

	/** The ids asked for so far, in order. */
	public List<String> queried() {
		synchronized (queried) {
			return new ArrayList<String>(queried);
		}
	}

	@Override
	protected void answer(HttpExchange exchange) throws IOException {
		String id = null;
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				if (pair.startsWith("id=")) {
					id = URLDecoder.decode(pair.substring(3), "UTF-8");
				}
			}
		}
		int status = 400;
		String body = "{\"error\":\"no id\"}";
		if (id != null) {
			queried.add(id);
			String[] device = devices.get(id);
			if (device == null) {
				status = 404;
				body = "{\"error\":\"unknown id\"}";
			} else {
				status = 200;
				body = "{\"id\":\"" + id.replace("\"", "\\\"") + "\",\"ip\":\"" + device[0] + "\",\"port\":" + device[1] + "}";
			}
		}
		reply(exchange, status, "application/json", body);
	}

	/** java ... DDNSServerStandIn &lt;port&gt; [id ip port]... */
	public static void main(String[] args) throws IOException {
		DDNSServerStandIn standIn = new DDNSServerStandIn().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		for (int i = 1; i + 2 < args.length; i += 3) {
			standIn.register(args[i], args[i + 1], Integer.parseInt(args[i + 2]));
		}
		System.out.println("DDNS stand-in at " + standIn.url());
	}
}
