/*
 * STAND-IN: a small web server on the loopback interface, standing in for the servers of the
 * update file (UpdateManager, "http://203.0.113.28:8080/myapp/update_version.xml") and of the
 * privacy policy and terms pages (PrivacyPolicyActivity, PrivacyPolicyLinearLayout,
 * TermsActivity), which can't be had here. It answers GET with the file put at a path, a plain
 * page for any privacy_policy.html or conditions_*.html path, and 404 otherwise. Tests start it
 * and point the app at it with the system properties "rxcamview.update.url" (the update file's
 * whole URL) and "rxcamview.web.server" (see ServerAddress); main() runs it by hand.
 */
package com.client.rxcamview.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WebServerStandIn extends LoopbackHttpStandIn<WebServerStandIn> {
	/** Where the update file is put by updateFile(). */
	public static final String UPDATE_PATH = "/myapp/update_version.xml";

	private final Map<String, String> files = new ConcurrentHashMap<String, String>();
	private final List<String> fetched = Collections.synchronizedList(new ArrayList<String>());

	public WebServerStandIn() {
		super("/");
	}

	/** Serves text at path. */
	public WebServerStandIn put(String path, String text) {
		files.put(path, text);
		return this;
	}

	/** Serves an update file that names this version number, version name and package address. */
	public WebServerStandIn updateFile(int version, String name, String apk) {
		return put(UPDATE_PATH, "<update><version>" + version + "</version><name>" + name + "</name><url>" + apk
				+ "</url></update>");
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
		String text = files.get(path);
		String type = path.endsWith(".xml") ? "text/xml" : "text/html";
		if (text == null && path.endsWith("/privacy_policy.html")) {
			text = "<html><body><h1>Privacy policy</h1><p>The app keeps its data on this device.</p></body></html>";
		} else if (text == null && path.matches(".*/conditions_[A-Za-z_]+\\.html")) {
			text = "<html><body><h1>Terms of use</h1><p>Use the app with cameras you own.</p></body></html>";
		}
		reply(exchange, text == null ? 404 : 200, type + "; charset=utf-8", text == null ? "not found" : text);
	}

	/** java ... WebServerStandIn &lt;port&gt; [version name apk-url] */
	public static void main(String[] args) throws IOException {
		WebServerStandIn standIn = new WebServerStandIn().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		if (args.length > 3) {
			standIn.updateFile(Integer.parseInt(args[1]), args[2], args[3]);
		}
		System.out.println("web stand-in at " + standIn.url());
	}
}
