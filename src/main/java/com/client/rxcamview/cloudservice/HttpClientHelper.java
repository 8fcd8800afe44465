package com.client.rxcamview.cloudservice;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * The cloud service's HTTP client. One client serves the whole process, so the session cookie the
 * server sets at login goes with every later request; its pooled connections let the service
 * calls run on several threads at once.
 */
@SuppressWarnings("deprecation")
public class HttpClientHelper {
	private static final int CONNECT_TIMEOUT_MS = 10000;
	private static final int READ_TIMEOUT_MS = 20000;

	private static DefaultHttpClient sHttpClient;

	public HttpClient getHttpClient() {
		synchronized (HttpClientHelper.class) {
			if (sHttpClient == null) {
				HttpParams params = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT_MS);
				HttpConnectionParams.setSoTimeout(params, READ_TIMEOUT_MS);
				HttpProtocolParams.setContentCharset(params, "UTF-8");
				sHttpClient = new DefaultHttpClient(new PoolingClientConnectionManager(), params);
			}
			return sHttpClient;
		}
	}
}
