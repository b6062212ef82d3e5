/*
 * Stand-in for the ksoap2 SOAP client library (see org.ksoap2.SoapEnvelope): writes the request as
 * SOAP 1.1 and reads the reply into SoapObjects, with typed values as PVStop casts them: xsd:int
 * to Integer, a SOAP array to a Vector, a struct to a SoapObject, any other value to String.
 */
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SoapSerializationEnvelope extends SoapEnvelope {

    /** Kept for the callers that set it; the request is written the same way either way. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The request document: bodyOut in the Body, each property a child element. */
    public String writeRequest() {
        SoapObject request = (SoapObject) bodyOut;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<v:Envelope xmlns:v=\"").append(ENV).append("\" xmlns:i=\"").append(XSI)
                .append("\" xmlns:d=\"").append(XSD).append("\"><v:Body><n0:").append(request.getName())
                .append(" xmlns:n0=\"").append(request.getNamespace()).append("\">");
        for (int i = 0; i < request.getPropertyCount(); i++) {
            Object value = request.getProperty(i);
            String name = request.getPropertyName(i);
            // Only an Integer is typed int; any other value, even a Boolean or Long, goes as
            // string, where ksoap2 writes its own xsd type.
            xml.append('<').append(name).append(" i:type=\"d:")
                    .append(value instanceof Integer ? "int" : "string").append("\">")
                    .append(escape(String.valueOf(value))).append("</").append(name).append('>');
        }
        return xml.append("</n0:").append(request.getName()).append("></v:Body></v:Envelope>").toString();
    }

    /** Reads a reply; a SOAP fault is thrown as an IOException carrying its faultstring. */
    public void parse(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(in, null);
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, ENV, "Envelope");
        parser.nextTag();
        if ("Header".equals(parser.getName())) {
            readValue(parser);
            parser.nextTag();
        }
        parser.require(XmlPullParser.START_TAG, ENV, "Body");
        parser.nextTag();
        boolean fault = ENV.equals(parser.getNamespace()) && "Fault".equals(parser.getName());
        Object body = readValue(parser);
        if (fault) {
            // ksoap2 throws SoapFault, an IOException subclass that also keeps the faultcode; here
            // only the faultstring survives, in the message.
            throw new IOException("SOAP fault: " + ((SoapObject) body).getProperty("faultstring"));
        }
        bodyIn = body;
    }

    /** Reads the element the parser stands on, up to its end tag. */
    private Object readValue(XmlPullParser parser) throws IOException, XmlPullParserException {
        String type = parser.getAttributeValue(XSI, "type");
        type = type == null ? "" : type.substring(type.indexOf(':') + 1);
        boolean array = type.equals("Array") || parser.getAttributeValue(ENC, "arrayType") != null;
        SoapObject struct = new SoapObject(parser.getNamespace(), parser.getName());
        Vector<Object> items = new Vector<Object>();
        StringBuilder text = new StringBuilder();
        boolean children = false;
        for (int event = parser.next(); event != XmlPullParser.END_TAG; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                children = true;
                String name = parser.getName();
                Object value = readValue(parser);
                items.add(value);
                struct.addProperty(name, value);
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of document");
            }
        }
        if (array) {
            return items;
        }
        if (children) {
            return struct;
        }
        return type.equals("int") ? (Object) Integer.valueOf(text.toString().trim()) : text.toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
