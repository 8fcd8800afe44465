package com.client.rxcamview.util;

/**
 * Where the app finds the servers it talks to over HTTP: the address its code names, unless a
 * system property names another (a server on this machine, for example):
 * <ul>
 * <li>"rxcamview.cloud.server": the cloud account and device service (CloudServiceManager), a
 * base URL such as http://127.0.0.1:8080;</li>
 * <li>"rxcamview.update.url": the update file (UpdateManager), a whole URL;</li>
 * <li>"rxcamview.ddns.server": the DDNS server (DDNSHttpQuery.SERVER_PROPERTY), a base URL;</li>
 * <li>"rxcamview.web.server": the server of the privacy policy and terms pages, a base URL that
 * takes the place of the scheme, host and port of each page's address, keeping its path.</li>
 * </ul>
 */
public class ServerAddress {
	public static final String CLOUD_SERVER = "rxcamview.cloud.server";
	public static final String UPDATE_URL = "rxcamview.update.url";
	public static final String WEB_SERVER = "rxcamview.web.server";

	/** The property's value, or address when it is not set. */
	public static String get(String property, String address) {
		String value = System.getProperty(property);
		if (value == null || value.trim().equals("")) {
			return address;
		}
		value = value.trim();
		return value.endsWith("/") ? value.substring(0, value.length() - 1) : value;
	}

	/** A web page's address on the server that "rxcamview.web.server" names, if it names one. */
	public static String webPage(String url) {
		String server = get(WEB_SERVER, null);
		int host = url.indexOf("://");
		if (server == null || host < 0) {
			return url;
		}
		int path = url.indexOf('/', host + 3);
		return server + (path < 0 ? "/" : url.substring(path));
	}
}
