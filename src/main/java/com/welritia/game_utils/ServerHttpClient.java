/*
 * Builds an Apache HttpClient whose scheme registry sends http on port 80 through the standard
 * plain socket factory and https on port 443 through TlsSocketFactory. AbstractHttpClient calls
 * createClientConnectionManager lazily, the first time it needs a connection manager, so the
 * registry is built once per client.
 */
package com.welritia.game_utils;

import android.content.Context;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.BasicClientConnectionManager;
import org.apache.http.params.HttpParams;

/**
 * HttpClient of the server lookup. https connections go through TlsSocketFactory, which checks the
 * server chain with ChainTrustManager.
 */
public final class ServerHttpClient extends DefaultHttpClient {

	public ServerHttpClient(HttpParams params, Context context) {
		super(params);
	}

	@Override
	protected ClientConnectionManager createClientConnectionManager() {
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		registry.register(new Scheme("https", new TlsSocketFactory(), 443));
		// BasicClientConnectionManager keeps a single connection, so requests made on one client
		// instance must run one at a time.
		return new BasicClientConnectionManager(registry);
	}
}
