/*
 * STAND-IN: a small TUTK push server (TPNS) on the loopback interface, standing in for the real
 * one, which can't be had here. It answers service.PushRegisterIntentService's three plain GETs,
 * /tpns/apns.php?cmd=reg_client|reg_mapping|unreg_mapping&token=&uid=&appid=&imei=, with 200 and
 * free text: reg_client "client registered", reg_mapping "mapping registered" (and keeps the
 * mapping), unreg_mapping "mapping unregistered successfully" for a kept mapping and
 * "Cannot found device or client" otherwise. A command it is told to refuse gets 500. Tests start
 * it and point the app at it with the system property "rxcamview.push.server" (host:port; the
 * default is the address the code names).
 */
package com.client.rxcamview.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PushServerStandIn extends LoopbackHttpStandIn<PushServerStandIn> {
	public static final String SERVER_PROPERTY = "rxcamview.push.server";

	private final Set<String> mappings = ConcurrentHashMap.newKeySet();
	private final Set<String> refused = ConcurrentHashMap.newKeySet();
	private final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	public PushServerStandIn() {
		super("/tpns/apns.php");
	}

	/** Listens on 127.0.0.1 (port 0 takes any free port) and points the app at it. */
	@Override
	public PushServerStandIn start(int port) throws IOException {
		super.start(port);
		System.setProperty(SERVER_PROPERTY, "127.0.0.1:" + port());
		return this;
	}

	/** Answers cmd with 500 from now on. */
	public PushServerStandIn refuse(String cmd) {
		refused.add(cmd);
		return this;
	}

	/** The requests so far, in order, each as its query parameters. */
	public List<Map<String, String>> requests() {
		synchronized (requests) {
			return new ArrayList<Map<String, String>>(requests);
		}
	}

	/** The device push ids mapped to this phone now. */
	public Set<String> mappedUids() {
		return Collections.unmodifiableSet(mappings);
	}

	@Override
	protected void answer(HttpExchange exchange) throws IOException {
		Map<String, String> query = query(exchange);
		requests.add(query);
		String cmd = String.valueOf(query.get("cmd"));
		String uid = query.get("uid");
		int status = 200;
		String body;
		if (refused.contains(cmd)) {
			status = 500;
			body = "refused";
		} else if (cmd.equals("reg_client")) {
			body = "client registered";
		} else if (cmd.equals("reg_mapping") && uid != null) {
			mappings.add(uid);
			body = "mapping registered";
		} else if (cmd.equals("unreg_mapping") && uid != null && mappings.remove(uid)) {
			body = "mapping unregistered successfully";
		} else if (cmd.equals("unreg_mapping")) {
			body = "Cannot found device or client";
		} else {
			status = 400;
			body = "bad command";
		}
		reply(exchange, status, "text/plain", body);
	}
}
