// Stand-in for the Fritz!Box's TR-064 interface (not the real router): HTTPS with digest login, the
// X_AVM-DE_OnTel actions GetCallList, GetPhonebookList and GetPhonebook, and the list files they point to.
package standin.fritzbox;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** The box's TR-064 server: SOAP control URL, call list and phonebook downloads, all behind digest login. */
public final class Tr064Service implements AutoCloseable {
    static final String ONTEL = "urn:dslforum-org:service:X_AVM-DE_OnTel:1";
    private static final String CONTROL = "/upnp/control/x_contact";
    private static final String REALM = "TR-064 stand-in";
    private static final Pattern PARAM = Pattern.compile("(\\w+)\\s*=\\s*(?:\"([^\"]*)\"|([^,\\s]+))");

    private final String user;
    private final String password;
    private final Path callList;
    private final List<Path> phonebooks;
    private final Set<String> nonces = ConcurrentHashMap.newKeySet();
    private final SecureRandom random = new SecureRandom();
    private final HttpsServer server;

    /** Listens on [port] at once; [phonebooks] get the ids 0, 1, … in their order. */
    public Tr064Service(int port, String user, String password, Path callList, List<Path> phonebooks) throws Exception {
        this.user = user;
        this.password = password;
        this.callList = callList;
        this.phonebooks = List.copyOf(phonebooks);
        server = HttpsServer.create(new InetSocketAddress(port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SelfSigned.sslContext()));
        server.createContext("/", this::handle);
        server.start();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            byte[] body = ex.getRequestBody().readAllBytes();
            if (!authorized(ex)) {
                String nonce = newNonce();
                ex.getResponseHeaders().set("WWW-Authenticate",
                        "Digest realm=\"" + REALM + "\", nonce=\"" + nonce + "\", algorithm=MD5, qop=\"auth\"");
                ex.sendResponseHeaders(401, -1);
                return;
            }
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            if (path.equals(CONTROL) && ex.getRequestMethod().equals("POST")) {
                soap(ex, body);
            } else if (path.equals("/calllist") && ex.getRequestMethod().equals("GET")) {
                send(ex, 200, callListXml(query.get("max")));
            } else if (path.equals("/phonebook") && ex.getRequestMethod().equals("GET") && book(query.get("pbid")) != null) {
                send(ex, 200, Files.readString(book(query.get("pbid"))));
            } else {
                ex.sendResponseHeaders(404, -1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Answers one SOAP action of the OnTel service. */
    private void soap(HttpExchange ex, byte[] body) throws Exception {
        String action = String.valueOf(ex.getRequestHeaders().getFirst("SOAPACTION")).replace("\"", "").trim();
        String base = "https://" + ex.getRequestHeaders().getFirst("Host");
        String name = action.startsWith(ONTEL + "#") ? action.substring(ONTEL.length() + 1) : "";
        switch (name) {
            // The returned list URL carries no sid session parameter, unlike the real box, whose
            // GetCallList URL includes one. The calllist handler here honours only max and ignores
            // other query options such as days.
            case "GetCallList" -> send(ex, 200, response(name, "NewCallListURL", base + "/calllist"));
            case "GetPhonebookList" -> {
                StringBuilder ids = new StringBuilder();
                for (int i = 0; i < phonebooks.size(); i++) ids.append(i == 0 ? "" : ",").append(i);
                send(ex, 200, response(name, "NewPhonebookList", ids.toString()));
            }
            case "GetPhonebook" -> {
                String id = argument(body, "NewPhonebookID");
                if (id == null || !id.matches("\\d+")) {
                    send(ex, 500, fault(402, "Invalid Args"));
                } else if (book(id) == null) {
                    send(ex, 500, fault(713, "SpecifiedArrayIndexInvalid"));
                } else {
                    // Only NewPhonebookURL is returned. The real box's GetPhonebook action also
                    // returns NewPhonebookName and NewPhonebookExtraID, so a client that reads
                    // those gets nothing from this stub.
                    send(ex, 200, response(name, "NewPhonebookURL", base + "/phonebook?pbid=" + id));
                }
            }
            default -> send(ex, 500, fault(401, "Invalid Action"));
        }
    }

    /** The call list file, cut to its first [max] calls (the newest, as the box lists them). */
    private String callListXml(String max) throws Exception {
        Document doc = parse(Files.readAllBytes(callList));
        if (max != null && max.matches("\\d+")) {
            NodeList calls = doc.getElementsByTagName("Call");
            for (int i = calls.getLength() - 1; i >= Integer.parseInt(max); i--) {
                Node call = calls.item(i);
                call.getParentNode().removeChild(call);
            }
        }
        StringWriter out = new StringWriter();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
        return out.toString();
    }

    private Path book(String id) {
        if (id == null || !id.matches("\\d+")) return null;
        int i = Integer.parseInt(id);
        return i < phonebooks.size() ? phonebooks.get(i) : null;
    }

    /** Checks the digest Authorization header (RFC 2617, MD5, qop auth) against a nonce this server issued. */
    private boolean authorized(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.regionMatches(true, 0, "Digest ", 0, 7)) return false;
        Map<String, String> p = new HashMap<>();
        Matcher m = PARAM.matcher(header.substring(7));
        while (m.find()) p.put(m.group(1).toLowerCase(), m.group(2) != null ? m.group(2) : m.group(3));
        String uri = ex.getRequestURI().getRawPath()
                + (ex.getRequestURI().getRawQuery() != null ? "?" + ex.getRequestURI().getRawQuery() : "");
        if (!user.equals(p.get("username")) || !REALM.equals(p.get("realm")) || !nonces.contains(p.get("nonce"))
                || !uri.equals(p.get("uri")) || !"auth".equals(p.get("qop"))
                || p.get("nc") == null || p.get("cnonce") == null || p.get("response") == null) {
            return false;
        }
        String ha1 = md5(user + ":" + REALM + ":" + password);
        String ha2 = md5(ex.getRequestMethod() + ":" + uri);
        String expected = md5(ha1 + ":" + p.get("nonce") + ":" + p.get("nc") + ":" + p.get("cnonce") + ":auth:" + ha2);
        return MessageDigest.isEqual(expected.getBytes(StandardCharsets.US_ASCII),
                p.get("response").toLowerCase().getBytes(StandardCharsets.US_ASCII));
    }

    private String newNonce() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        String nonce = HexFormat.of().formatHex(b);
        nonces.add(nonce);
        return nonce;
    }

    private static String md5(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String response(String action, String name, String value) {
        return envelope("<u:" + action + "Response xmlns:u=\"" + ONTEL + "\"><" + name + ">" + escape(value)
                + "</" + name + "></u:" + action + "Response>");
    }

    private static String fault(int code, String description) {
        return envelope("<s:Fault><faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring><detail>"
                + "<UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\"><errorCode>" + code + "</errorCode>"
                + "<errorDescription>" + description + "</errorDescription></UPnPError></detail></s:Fault>");
    }

    private static String envelope(String content) {
        return "<?xml version=\"1.0\"?>\n<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" "
                + "s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>" + content
                + "</s:Body></s:Envelope>\n";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** The text of the first element [name] in a SOAP request, or null. */
    private static String argument(byte[] body, String name) {
        try {
            Node n = parse(body).getElementsByTagName(name).item(0);
            return n == null ? null : n.getTextContent().trim();
        } catch (Exception e) {
            return null;
        }
    }

    private static Document parse(byte[] xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml));
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) q.put(part.substring(0, eq), part.substring(eq + 1));
        }
        return q;
    }

    private static void send(HttpExchange ex, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=\"utf-8\"");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }
}
