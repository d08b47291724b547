package com.obnedor.vortexcrm.helper;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

// Trusts every certificate; installed only by Connection/AttachmentConnection.allowAllSSL()
public class _FakeX509TrustManager implements X509TrustManager {
    private static final X509Certificate[] _AcceptedIssuers = new X509Certificate[]{};

    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    public void checkServerTrusted(X509Certificate[] chain, String authType) {
    }

    public X509Certificate[] getAcceptedIssuers() {
        return _AcceptedIssuers;
    }
}
