/*
 * Stand-in for PVStop's server (PVStop1.php, namespace urn:PVStopService), which cannot be had
 * here: a small SOAP 1.1 server on this machine, keeping registered devices, subscriptions and
 * alerts in memory, and answering the eight operations that the app sends.
 * Start: java stubs/server/PVStopServer.java [port, default 18080] [newest app version, default 1.0]
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PVStopServer {

    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    private final HttpServer http;
    private final String version;
    private final Set<String> devices = new HashSet<String>();
    private final Map<String, String[]> subscriptions = new HashMap<String, String[]>();
    /** Each alert: latitude, longitude, road, date. */
    private final List<String[]> alerts = new ArrayList<String[]>();

    public PVStopServer(int port, String version) throws IOException {
        this.version = version;
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/PVStop1.php", this::handle);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        String version = args.length > 1 ? args[1] : "1.0";
        new PVStopServer(port, version).start();
        System.out.println("PVStop server on http://localhost:" + port + "/PVStop1.php, version " + version);
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            Element operation = operation(exchange);
            Map<String, String> arguments = new HashMap<String, String>();
            for (Node n = operation.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    arguments.put(n.getLocalName(), n.getTextContent().trim());
                }
            }
            String name = operation.getLocalName();
            body = "<ns1:" + name + "Response>" + answer(name, arguments) + "</ns1:" + name + "Response>";
        } catch (Exception e) {
            status = 500;
            body = "<SOAP-ENV:Fault><faultcode>SOAP-ENV:Client</faultcode><faultstring>" + escape(String.valueOf(e.getMessage()))
                    + "</faultstring></SOAP-ENV:Fault>";
        }
        byte[] reply = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><SOAP-ENV:Envelope xmlns:SOAP-ENV=\"" + ENV
                + "\" xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\""
                + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
                + " xmlns:ns1=\"urn:PVStopService\"><SOAP-ENV:Body>" + body + "</SOAP-ENV:Body></SOAP-ENV:Envelope>")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, reply.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }

    /** The request's operation: the first element in the SOAP body. */
    private static Element operation(HttpExchange exchange) throws Exception {
        if (!exchange.getRequestMethod().equals("POST")) {
            throw new IllegalArgumentException("POST a SOAP request");
        }
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element envelope = factory.newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement();
        Node body = envelope.getElementsByTagNameNS(ENV, "Body").item(0);
        for (Node n = body == null ? null : body.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        throw new IllegalArgumentException("no operation in the SOAP body");
    }

    private synchronized String answer(String operation, Map<String, String> arguments) {
        String device = arguments.getOrDefault("deviceId", "");
        switch (operation) {
        case "registerDevice":
            devices.add(device);
            return result(0);
        case "unregisterDevice":
            devices.remove(device);
            subscriptions.remove(device);
            return result(0);
        case "is_abonne":
            return result(subscriptions.containsKey(device) ? 1 : 0);
        case "abonne_moi":
            if (!devices.contains(device)) {
                return result(1);
            }
            subscriptions.put(device, point(arguments));
            return result(0);
        case "desabonne_moi":
            subscriptions.remove(device);
            return result(0);
        case "raise_alert":
            String[] point = point(arguments);
            // No geocoding service is reachable here: the road is the coordinates as text.
            alerts.add(new String[] { point[0], point[1], point[0] + ", " + point[1],
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) });
            return result(0);
        case "getAlertes":
            StringBuilder items = new StringBuilder();
            for (String[] alert : alerts) {
                items.append("<item xsi:type=\"ns1:Alerte\">")
                        .append(value("latitude", "xsd:double", alert[0]))
                        .append(value("longitude", "xsd:double", alert[1]))
                        .append(value("road", "xsd:string", alert[2]))
                        .append(value("date", "xsd:string", alert[3])).append("</item>");
            }
            return "<return xsi:type=\"SOAP-ENC:Array\" SOAP-ENC:arrayType=\"ns1:Alerte[" + alerts.size() + "]\">"
                    + items + "</return>";
        case "getCurrentVersion":
            return value("version", "xsd:string", version);
        default:
            throw new IllegalArgumentException("unknown operation " + operation);
        }
    }

    /** The latitude and longitude arguments, checked to be numbers. */
    private static String[] point(Map<String, String> arguments) {
        return new String[] { String.valueOf(Double.parseDouble(arguments.get("latitude"))),
                String.valueOf(Double.parseDouble(arguments.get("longitude"))) };
    }

    private static String result(int result) {
        return value("result", "xsd:int", String.valueOf(result));
    }

    private static String value(String name, String type, String text) {
        return "<" + name + " xsi:type=\"" + type + "\">" + escape(text) + "</" + name + ">";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
