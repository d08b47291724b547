// Stand-in for ksoap2's HttpTransportSE (SOAP 1.1 over HttpURLConnection), written for this project.
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE {
    private static final int TIMEOUT = 20000;
    private final String url;
    private HttpURLConnection connection;
    public String requestDump;
    public String responseDump;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    // POSTs the envelope and parses the answer into envelope.bodyIn; an HTTP error or a SOAP Fault throws IOException.
    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        SoapSerializationEnvelope env = (SoapSerializationEnvelope) envelope;
        // Both dumps are filled on every call; ksoap2 fills them only while its debug flag is set.
        requestDump = env.write();
        byte[] out = requestDump.getBytes(StandardCharsets.UTF_8);
        connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        connection.setRequestProperty("SOAPAction", soapAction == null ? "\"\"" : soapAction);
        connection.setFixedLengthStreamingMode(out.length);
        try (OutputStream os = connection.getOutputStream()) {
            os.write(out);
        }
        int code = connection.getResponseCode();
        InputStream is = code < 400 ? connection.getInputStream() : connection.getErrorStream();
        if (is == null) {
            throw new IOException("HTTP " + code);
        }
        byte[] in;
        try (InputStream s = is) {
            in = s.readAllBytes();
        }
        responseDump = new String(in, StandardCharsets.UTF_8);
        try {
            env.parse(new ByteArrayInputStream(in));
        } catch (XmlPullParserException e) {
            if (code < 400) {
                throw e;
            }
        }
        if (code >= 400) {
            throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
        }
    }

    /**
     * ksoap2 returns a new ServiceConnection wrapper here, not the HttpURLConnection of the last
     * call.
     */
    public HttpURLConnection getServiceConnection() throws IOException {
        return connection != null ? connection : (HttpURLConnection) new URL(url).openConnection();
    }
}
