// Stand-in for the Fritz!Box's SIP registrar (not the real router): one SIP message, parsed or built.
package standin.fritzbox;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A SIP request or response: first line, headers (compact names expanded), body by Content-Length. */
final class SipMsg {
    private static final Map<String, String> COMPACT = Map.of("v", "via", "f", "from", "t", "to",
            "i", "call-id", "m", "contact", "l", "content-length", "c", "content-type");
    private static final Pattern LENGTH = Pattern.compile("(?im)^(?:content-length|l)\\s*:\\s*(\\d+)\\s*$");

    final String method;   // null for a response
    final String uri;
    final int status;      // 0 for a request
    final String reason;
    final List<String[]> headers = new ArrayList<>();
    final byte[] body;

    private SipMsg(String method, String uri, int status, String reason, byte[] body) {
        this.method = method;
        this.uri = uri;
        this.status = status;
        this.reason = reason;
        this.body = body;
    }

    /** Parses one datagram or one framed stream message. */
    static SipMsg parse(byte[] data, int length) {
        int end = -1;
        for (int i = 0; i + 3 < length && end < 0; i++) {
            if (data[i] == '\r' && data[i + 1] == '\n' && data[i + 2] == '\r' && data[i + 3] == '\n') end = i;
        }
        String head = new String(data, 0, end < 0 ? length : end, StandardCharsets.UTF_8);
        String[] lines = head.split("\r?\n");
        List<String[]> headers = new ArrayList<>();
        for (int i = 1; i < lines.length; i++) {
            String line = lines[i];
            if ((line.startsWith(" ") || line.startsWith("\t")) && !headers.isEmpty()) {
                String[] last = headers.get(headers.size() - 1);
                last[1] = last[1] + " " + line.trim();
                continue;
            }
            int c = line.indexOf(':');
            if (c <= 0) continue;
            String name = line.substring(0, c).trim().toLowerCase();
            headers.add(new String[] {COMPACT.getOrDefault(name, name), line.substring(c + 1).trim()});
        }
        int bodyStart = end < 0 ? length : end + 4;
        int bodyEnd = length;
        for (String[] h : headers) {
            if (h[0].equals("content-length")) bodyEnd = Math.min(length, bodyStart + Integer.parseInt(h[1].trim()));
        }
        byte[] body = Arrays.copyOfRange(data, bodyStart, Math.max(bodyStart, bodyEnd));
        String first = lines[0].trim();
        SipMsg m;
        if (first.startsWith("SIP/2.0 ")) {
            String[] p = first.split(" ", 3);
            m = new SipMsg(null, "", Integer.parseInt(p[1]), p.length > 2 ? p[2] : "", body);
        } else {
            String[] p = first.split(" ");
            if (p.length != 3 || !p[2].startsWith("SIP/")) throw new IllegalArgumentException("no SIP message");
            m = new SipMsg(p[0].toUpperCase(), p[1], 0, "", body);
        }
        m.headers.addAll(headers);
        return m;
    }

    /**
     * Reads the next message of a TCP/TLS stream: headers up to the empty line, then Content-Length
     * bytes. Returns null at the end of the stream and an empty array for a CRLFCRLF keep-alive.
     */
    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int tail = 0;
        int newlines = 0;
        while (true) {
            int b = in.read();
            if (b < 0) return null;
            if (buf.size() == 0 && (b == '\r' || b == '\n')) {
                if (b == '\n' && ++newlines == 2) return new byte[0];
                continue;
            }
            buf.write(b);
            tail = (tail << 8) | b;
            if (tail == 0x0D0A0D0A) break;
            if (buf.size() > 65536) throw new IOException("SIP header too long");
        }
        Matcher lm = LENGTH.matcher(buf.toString(StandardCharsets.UTF_8));
        int length = lm.find() ? Integer.parseInt(lm.group(1)) : 0;
        byte[] body = in.readNBytes(length);
        if (body.length < length) return null;
        buf.write(body);
        return buf.toByteArray();
    }

    boolean isRequest() {
        return method != null;
    }

    /** The first value of a header, or "". */
    String get(String name) {
        for (String[] h : headers) if (h[0].equals(name)) return h[1];
        return "";
    }

    /** All Via values in order, comma-separated values split. */
    List<String> vias() {
        List<String> out = new ArrayList<>();
        for (String[] h : headers) {
            if (!h[0].equals("via")) continue;
            for (String v : h[1].split(",")) out.add(v.trim());
        }
        return out;
    }

    int cseqNumber() {
        return Integer.parseInt(get("cseq").trim().split("\\s+")[0]);
    }

    String cseqMethod() {
        String[] p = get("cseq").trim().split("\\s+");
        return p.length > 1 ? p[1].toUpperCase() : "";
    }

    /** A ;name=value parameter of a header value (outside its <URI>), or "". */
    static String param(String value, String name) {
        String rest = value.contains(">") ? value.substring(value.lastIndexOf('>') + 1) : value;
        Matcher m = Pattern.compile(";\\s*" + name + "=([^;,\\s]*)", Pattern.CASE_INSENSITIVE).matcher(rest);
        return m.find() ? m.group(1) : "";
    }

    /** The URI in a From/To/Contact value: inside <>, else the value up to its parameters. */
    static String uriOf(String value) {
        int lt = value.indexOf('<');
        if (lt >= 0) return value.substring(lt + 1, value.indexOf('>', lt));
        int semi = value.indexOf(';');
        return (semi < 0 ? value : value.substring(0, semi)).trim();
    }

    /** Builds a message: first line, headers as name/value pairs, Content-Length, body. */
    static byte[] build(String firstLine, List<String[]> headers, byte[] body) {
        StringBuilder sb = new StringBuilder(firstLine).append("\r\n");
        for (String[] h : headers) sb.append(h[0]).append(": ").append(h[1]).append("\r\n");
        sb.append("Content-Length: ").append(body.length).append("\r\n\r\n");
        byte[] head = sb.toString().getBytes(StandardCharsets.UTF_8);
        byte[] out = Arrays.copyOf(head, head.length + body.length);
        System.arraycopy(body, 0, out, head.length, body.length);
        return out;
    }
}
