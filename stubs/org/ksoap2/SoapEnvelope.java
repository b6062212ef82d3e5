/*
 * Stand-in for the ksoap2 SOAP client library, which no registry here serves: a small SOAP 1.1
 * client with only the members PVStop calls. This class holds the envelope's version and bodies.
 */
package org.ksoap2;

public class SoapEnvelope {

    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    public static final String XSD = "http://www.w3.org/2001/XMLSchema";

    /** The reply's first body element, once a call has read it. */
    public Object bodyIn;
    /** The request's body element. */
    public Object bodyOut;
    public int version;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
