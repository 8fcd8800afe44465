/*
 * STAND-IN: a small DDNS server on the loopback interface, standing in for the real DDNS server,
 * which can't be had here. It answers util.DDNSHttpQuery's one request,
 * GET /ddns/query?id=<device id>, with 200 {"id","ip","port"} for an id it was given and 404
 * otherwise. Tests start it and point the app at it with the system property
 * "rxcamview.ddns.server" (DDNSHttpQuery.SERVER_PROPERTY).
 */
package com.client.rxcamview.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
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
		String id = query(exchange).get("id");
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
}
