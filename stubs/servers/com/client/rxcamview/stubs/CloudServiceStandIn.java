/*
 * STAND-IN: a small cloud account and device service on the loopback interface, standing in for
 * the real one (CloudServiceManager's "http://dvr.cloud.example"), which can't be had here. It
 * answers the eight JSON-over-POST calls of cloudservice.CloudServiceManager, in the forms it
 * writes and reads: register, login, findUserInfo, resetPwd, and queryDev, addDev,
 * modifyDev and deleteDev for the account signed in on the caller's session (a cookie set at
 * login). It keeps only the accounts and device lists it was given, through those calls or
 * through account()/device(); a registered account is active at once, and a reset only answers
 * (no mail is sent). Tests start it and point the app at it with the system property
 * "rxcamview.cloud.server" (ServerAddress.CLOUD_SERVER).
 */
package com.client.rxcamview.stubs;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class CloudServiceStandIn extends LoopbackHttpStandIn<CloudServiceStandIn> {
	private static final String COOKIE = "CLOUDSESSION";

	private static class Account {
		String password; // md5 hex, as the app sends it
		final String uuid = UUID.randomUUID().toString();
		final List<JSONObject> devices = new ArrayList<JSONObject>();
	}

	private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	private final Map<String, String> sessions = new LinkedHashMap<String, String>();
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private long nextIndexId = 1;
	private String failing;

	public CloudServiceStandIn() {
		super("/");
	}

	/** Gives it an account, as registering does. */
	public synchronized CloudServiceStandIn account(String email, String password) {
		Account account = new Account();
		account.password = md5(password);
		accounts.put(email, account);
		return this;
	}

	/** Gives the account a device, as the app's addDev does (password as the app sends it). */
	public synchronized CloudServiceStandIn device(String email, String devid, String devname, int port,
			String username, String password) {
		try {
			JSONObject device = new JSONObject().put("devid", devid).put("devname", devname).put("port", port)
					.put("username", username).put("password", password);
			add(accounts.get(email), device);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return this;
	}

	/** Answers the next request for this path with a server error, as a failing server does. */
	public synchronized CloudServiceStandIn failNext(String path) {
		failing = path;
		return this;
	}

	/** Whether an account of this e-mail exists and has this password. */
	public synchronized boolean hasAccount(String email, String password) {
		Account account = accounts.get(email);
		return account != null && account.password.equals(md5(password));
	}

	/** Each request so far, as "path body", in order. */
	public List<String> requests() {
		synchronized (requests) {
			return new ArrayList<String>(requests);
		}
	}

	private long add(Account account, JSONObject device) throws JSONException {
		long indexid = nextIndexId++;
		device.put("indexid", indexid);
		account.devices.add(device);
		return indexid;
	}

	@Override
	protected void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		requests.add(path + " " + body);
		int status = 200;
		String reply;
		String session = null;
		try {
			JSONObject request = new JSONObject(body);
			synchronized (this) {
				Account user = accounts.get(sessions.get(cookie(exchange)));
				JSONObject out = new JSONObject();
				if (path.equals(failing)) {
					failing = null;
					status = 500;
				} else if (path.equals("/UserManagement/register.php")) {
					String email = request.getString("e_mail");
					out.put("msgid", 61441);
					if (accounts.containsKey(email)) {
						out.put("result", 2);
					} else {
						Account account = new Account();
						account.password = request.getString("password");
						accounts.put(email, account);
						out.put("result", 0);
					}
				} else if (path.equals("/UserManagement/login.php")) {
					Account account = accounts.get(request.getString("loginname"));
					out.put("msgid", 61442);
					if (account == null) {
						out.put("result", 1).put("uuid", "");
					} else if (!account.password.equals(request.getString("password"))) {
						out.put("result", 2).put("uuid", "");
					} else {
						session = UUID.randomUUID().toString();
						sessions.put(session, request.getString("loginname"));
						out.put("result", 0).put("uuid", account.uuid);
					}
				} else if (path.equals("/UserManagement/findUserInfo.php")) {
					String owner = null;
					for (Map.Entry<String, Account> entry : accounts.entrySet()) {
						for (JSONObject device : entry.getValue().devices) {
							if (device.getString("devid").equals(request.getString("devid"))) {
								owner = entry.getKey();
							}
						}
					}
					out.put("msgid", 61443).put("result", owner != null).put("e_mail", owner == null ? "" : owner);
				} else if (path.equals("/UserManagement/resetPwd.php")) {
					out.put("msgid", 61449).put("result", accounts.containsKey(request.getString("e_mail")) ? 0 : 3);
				} else if (user == null) {
					status = 403;
				} else if (path.equals("/DevManagement/queryDev.php")) {
					out.put("msgid", 61457).put("user", sessions.get(cookie(exchange)))
							.put("devinfo", new JSONArray(user.devices));
				} else if (path.equals("/DevManagement/addDev.php")) {
					JSONArray results = new JSONArray();
					JSONArray devices = request.getJSONArray("devinfo");
					for (int i = 0; i < devices.length(); i++) {
						results.put(new JSONObject().put("result", add(user, devices.getJSONObject(i))));
					}
					out.put("msgid", 61451).put("addresult", results);
				} else if (path.equals("/DevManagement/modifyDev.php")) {
					long result = -1;
					for (int i = 0; i < user.devices.size(); i++) {
						if (user.devices.get(i).getLong("indexid") == request.getLong("indexid")) {
							request.remove("msgid");
							user.devices.set(i, request);
							result = request.getLong("indexid");
						}
					}
					out.put("msgid", 61452).put("result", result);
				} else if (path.equals("/DevManagement/deleteDev.php")) {
					JSONArray results = new JSONArray();
					JSONArray devices = request.getJSONArray("devinfo");
					for (int i = 0; i < devices.length(); i++) {
						long indexid = devices.getJSONObject(i).optLong("indexid", -1);
						long result = -1;
						for (int j = 0; j < user.devices.size(); j++) {
							if (user.devices.get(j).getLong("indexid") == indexid) {
								user.devices.remove(j);
								result = indexid;
								break;
							}
						}
						results.put(new JSONObject().put("result", result));
					}
					out.put("msgid", 61453).put("delresult", results);
				} else {
					status = 404;
				}
				reply = out.toString();
			}
		} catch (JSONException e) {
			status = 400;
			reply = "{}";
		}
		if (session != null) {
			exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + session + "; Path=/");
		}
		reply(exchange, status, "application/json", reply);
	}

	private static String cookie(HttpExchange exchange) {
		List<String> headers = exchange.getRequestHeaders().get("Cookie");
		if (headers != null) {
			for (String header : headers) {
				for (String pair : header.split(";")) {
					if (pair.trim().startsWith(COOKIE + "=")) {
						return pair.trim().substring(COOKIE.length() + 1);
					}
				}
			}
		}
		return "";
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
