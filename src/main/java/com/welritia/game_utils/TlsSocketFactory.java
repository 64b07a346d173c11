package com.welritia.game_utils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Apache HttpClient socket factory whose sockets are TLS, with server chains checked through
 * ChainTrustManager and the certificate's host name checked against the host asked for.
 */
public class TlsSocketFactory implements LayeredSocketFactory, SocketFactory
{
	private SSLContext _sslContext = null;

	// helper factory method that creates an instance of SSLContext with an SSLSocket Factory instance and initialized with a X509TrustManager that can validate certificate chains
	private static SSLContext createSslContext() throws IOException
	{
		try
		{
			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, new TrustManager[]{new ChainTrustManager()}, null);
			return sslContext;
		}
		catch (Exception e)
		{
			// Failures creating the context or trust manager surface as IOException, and only the
			// message is kept.
			throw new IOException(e.getMessage());
		}
	}

	// lazily creates an instance of SSLContext
	private SSLContext getSslContext() throws IOException
	{
		if (_sslContext == null)
			_sslContext = createSslContext();
		return _sslContext;
	}

	// connects and binds a layered socket to the specified host on the specified port
	@Override
	public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort, HttpParams params) throws IOException
	{
		int connTimeout = HttpConnectionParams.getConnectionTimeout(params);
		int soTimeout = HttpConnectionParams.getSoTimeout(params);
		InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
		// A socket passed in must already be an SSLSocket, or the cast throws.
		SSLSocket sslSocket = (SSLSocket)((sock != null) ? sock : createSocket());
		if ((localAddress != null) || (localPort > 0))
		{
			// When only localAddress is given, a negative port becomes 0 so the system picks one.
			if (localPort < 0)
				localPort = 0;
			InetSocketAddress isa = new InetSocketAddress(localAddress, localPort);
			sslSocket.bind(isa);
		}
		sslSocket.connect(remoteAddress, connTimeout);
		sslSocket.setSoTimeout(soTimeout);
		// The server's certificate must be issued for the host asked for.
		new BrowserCompatHostnameVerifier().verify(host, sslSocket);
		return sslSocket;
	}

	// delegates to the SSLContext's SSLSocketFactory to create the layered socket lazily creating the context if necessary
	@Override
	public Socket createSocket() throws IOException
	{
		return getSslContext().getSocketFactory().createSocket();
	}

	/**
	 * Every socket from this factory is TLS, so this always returns true.
	 */
	@Override
	public boolean isSecure(Socket socket)
	{
		return true;
	}

	// delegates to the SSLContext's SSLSocketFactory to create the layered socket lazily creating the context if necessary
	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException
	{
		SSLSocket sslSocket = (SSLSocket) getSslContext().getSocketFactory().createSocket(socket, host, port, autoClose);
		new BrowserCompatHostnameVerifier().verify(host, sslSocket);
		return sslSocket;
	}

	/**
	 * All instances compare equal and share one hash, so registries treat any two as the same
	 * factory.
	 */
	@Override
	public boolean equals(Object other)
	{
		return other != null && other.getClass().equals(TlsSocketFactory.class);
	}

	@Override
	public int hashCode()
	{
		return TlsSocketFactory.class.hashCode();
	}
}
