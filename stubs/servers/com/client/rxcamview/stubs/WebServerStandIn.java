/*
 * STAND-IN: a small web server on the loopback interface, standing in for the servers of the
 * update file (UpdateManager, "http://203.0.113.28:8080/myapp/update_version.xml") and of the
 * privacy policy and terms pages (PrivacyPolicyActivity, PrivacyPolicyLinearLayout,
 * TermsActivity), which can't be had here. It answers GET with the update file at its path, a plain
 * page for any privacy_policy.html or conditions_*.html path, and 404 otherwise. Tests start it
 * and point the app at it with the system properties "rxcamview.update.url" (the update file's
 * whole URL) and "rxcamview.web.server" (see ServerAddress).
 */
package com.client.rxcamview.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WebServerStandIn extends LoopbackHttpStandIn<WebServerStandIn> {
	/** Where updateFile() serves the update file. */
	public static final String UPDATE_PATH = "/myapp/update_version.xml";

	private volatile String updateFile;
	private final List<String> fetched = Collections.synchronizedList(new ArrayList<String>());

	public WebServerStandIn() {
		super("/");
	}

	/** Serves an update file that names this version number, version name and package address. */
	public WebServerStandIn updateFile(int version, String name, String apk) {
		updateFile = "<update><version>" + version + "</version><name>" + name + "</name><url>" + apk
				+ "</url></update>";
		return this;
	}

	/** The paths asked for so far, in order. */
	public List<String> fetched() {
		synchronized (fetched) {
			return new ArrayList<String>(fetched);
		}
	}

	@Override
	protected void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		fetched.add(path);
		String text = path.equals(UPDATE_PATH) ? updateFile : null;
		String type = path.endsWith(".xml") ? "text/xml" : "text/html";
		if (text == null && path.endsWith("/privacy_policy.html")) {
			text = "<html><body><h1>Privacy policy</h1><p>The app keeps its data on this device.</p></body></html>";
		} else if (text == null && path.matches(".*/conditions_[A-Za-z_]+\\.html")) {
			text = "<html><body><h1>Terms of use</h1><p>Use the app with cameras you own.</p></body></html>";
		}
		reply(exchange, text == null ? 404 : 200, type + "; charset=utf-8", text == null ? "not found" : text);
	}
}
