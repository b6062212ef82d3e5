/*
 * Stand-in for the ksoap2 SOAP client library (see org.ksoap2.SoapEnvelope): posts the envelope's
 * request to the URL over HTTP and reads the reply into the envelope.
 */
package org.ksoap2.transport;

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

    private final String url;
    private final int timeout;

    public HttpTransportSE(String url) {
        this(url, 20000);
    }

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        // Unlike ksoap2, which writes any SoapEnvelope, this stub takes only a
        // SoapSerializationEnvelope; any other envelope throws ClassCastException here.
        SoapSerializationEnvelope soap = (SoapSerializationEnvelope) envelope;
        byte[] request = soap.writeRequest().getBytes(StandardCharsets.UTF_8);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            connection.setRequestProperty("SOAPAction", soapAction);
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(request.length);
            OutputStream out = connection.getOutputStream();
            out.write(request);
            out.close();
            int status = connection.getResponseCode();
            // A SOAP fault comes with status 500; any other failure status has no envelope.
            InputStream in = status == 500 ? connection.getErrorStream() : connection.getInputStream();
            if (status != 200 && status != 500 || in == null) {
                throw new IOException("HTTP request failed, HTTP status: " + status);
            }
            try {
                soap.parse(in);
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
