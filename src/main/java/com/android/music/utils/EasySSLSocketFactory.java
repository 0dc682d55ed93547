package com.android.music.utils;

import org.apache.http.conn.ssl.SSLSocketFactory;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * The HTTP client's TLS socket factory; certificates are checked by OnlineUtil.DefaultTrustManager.
 */
public class EasySSLSocketFactory extends SSLSocketFactory {
    private final SSLContext mSslContext = SSLContext.getInstance("TLS");

    public EasySSLSocketFactory(KeyStore truststore) throws Exception {
        super(truststore);
        mSslContext.init(null, new TrustManager[] {new OnlineUtil.DefaultTrustManager(this)}, null);
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return mSslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    }

    @Override
    public Socket createSocket() throws IOException {
        return mSslContext.getSocketFactory().createSocket();
    }
}
