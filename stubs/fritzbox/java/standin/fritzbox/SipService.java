// Stand-in for the Fritz!Box's SIP registrar (not the real router): registrar and peer for one phone app.
package standin.fritzbox;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.SSLException;

/**
 * The box's SIP side: a registrar with digest auth (realm "fritz.box") on UDP and TCP (port) and TLS
 * (tlsPort); a peer that answers the app's calls (407 challenge, 100, 180, 200 with SDP) and echoes
 * their audio, SRTP when offered over TLS; and a caller that rings the registered app. Starts
 * listening in the constructor.
 */
public final class SipService implements Line {
    private static final String REALM = "fritz.box";
    /**
     * After this delay the stub answers every call from the app by itself, unless it was refused
     * with 488 or 486 or cancelled first, and then echoes the app's own audio. The real box does
     * not do this: it passes the call on toward the called number and answers only once that side
     * picks up.
     */
    private static final long RING_MILLIS = 1000;
    private static final Pattern DIGEST = Pattern.compile("(\\w+)\\s*=\\s*(?:\"([^\"]*)\"|([^,\\s]*))");
    private static final Pattern CRYPTO = Pattern.compile(
            "^a=crypto:(\\d+)\\s+" + SipSrtp.SUITE + "\\s+inline:([^|\\s]+)", Pattern.MULTILINE);
    private static final Pattern EVENT = Pattern.compile("^a=rtpmap:(\\d+)\\s+telephone-event/8000", Pattern.MULTILINE);

    private final int port;
    private final String user;
    private final String password;
    private final DatagramSocket udp;
    private final ServerSocket tcp;
    private final ServerSocket tls;
    private final List<Thread> listeners;
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "sip-timer");
        t.setDaemon(true);
        return t;
    });
    private final SecureRandom random = new SecureRandom();
    private final Set<String> nonces = ConcurrentHashMap.newKeySet();
    private final Set<StreamConn> streams = ConcurrentHashMap.newKeySet();
    private volatile boolean closed;

    // guarded by this
    private Registration registration;
    private final Map<String, Call> calls = new HashMap<>();
    private Call current;
    private boolean busyNext;

    public SipService(int port, int tlsPort, String user, String password) {
        this.port = port;
        this.user = user;
        this.password = password;
        DatagramSocket u = null;
        ServerSocket t = null;
        try {
            u = new DatagramSocket(port);
            t = new ServerSocket(port);
            tls = SelfSigned.sslContext().getServerSocketFactory().createServerSocket(tlsPort);
        } catch (Exception e) {
            if (u != null) u.close();
            if (t != null) quietly(t);
            throw e instanceof IOException io ? new UncheckedIOException(io) : new IllegalStateException(e);
        }
        udp = u;
        tcp = t;
        listeners = List.of(daemon("sip-udp", this::udpLoop), daemon("sip-tcp", () -> acceptLoop(tcp, "TCP")),
                daemon("sip-tls", () -> acceptLoop(tls, "TLS")));
        System.out.println("SIP: registrar for " + user + " on UDP/TCP " + port + " and TLS " + tlsPort);
    }

    @Override
    public synchronized boolean holdsApp() {
        return live(registration) != null;
    }

    @Override
    public synchronized void busyNext() {
        busyNext = true;
        System.out.println("SIP: the next call will be answered busy");
    }

    @Override
    public synchronized void ring(String number, String name) {
        Registration reg = live(registration);
        if (reg == null) {
            System.out.println("SIP: ring: no app registered");
            return;
        }
        Conn c = reg.conn;
        String host = host(c.localAddress());
        Call call = new Call(false, c, id() + "@" + host, number);
        String display = name == null || name.isEmpty() ? "" : "\"" + name.replace("\"", "") + "\" ";
        call.local = display + "<sip:" + number + "@" + reg.domain + ">;tag=" + call.localTag;
        call.remote = "<" + reg.aor + ">";
        call.target = reg.contact;
        call.cseq = 1;  // the INVITE's
        call.branch = branch();
        String crypto = null;
        try {
            call.media = new SipMedia();
            if (c.transport().equals("TLS")) {
                byte[] material = new byte[30];
                random.nextBytes(material);
                call.ownInline = Base64.getEncoder().encodeToString(material);
                crypto = "1 " + SipSrtp.SUITE + " inline:" + call.ownInline;
            }
            byte[] offer = sdp(c.localAddress(), call.media.port(), crypto != null, new int[] {8, 0, 101}, crypto);
            List<String[]> h = dialogHeaders(call, "1 INVITE", call.branch);
            h.add(new String[] {"Contact", contact(c)});
            h.add(new String[] {"Content-Type", "application/sdp"});
            calls.put(call.callId, call);
            current = call;
            c.send(SipMsg.build("INVITE " + call.target + " SIP/2.0", h, offer));
            System.out.println("SIP: ring: inviting the app over " + c.transport() + " for a call from "
                    + display + number + (crypto != null ? " (SRTP offered)" : ""));
        } catch (IOException e) {
            end(call);
            System.out.println("SIP: ring failed: " + e.getMessage());
        }
    }

    @Override
    public synchronized void hangup() {
        Call call = current;
        if (call == null || call.ended) {
            System.out.println("SIP: hangup: no call");
            return;
        }
        if (call.up) {
            sendInDialog(call, "BYE");
            end(call);
            System.out.println("SIP: bye sent, call with " + call.number + " ended");
        } else if (call.fromApp) {
            call.answer.cancel(false);
            respond(call.conn, call.invite, 603, "Decline", call.localTag, headers(), null);
            end(call);
            System.out.println("SIP: declined the call to " + call.number + " (603)");
        } else if (!call.cancelled) {
            call.cancelled = true;
            List<String[]> h = dialogHeaders(call, "1 CANCEL", call.branch);
            send(call.conn, SipMsg.build("CANCEL " + call.target + " SIP/2.0", h, new byte[0]));
            System.out.println("SIP: cancel sent, the app's ringing for " + call.number + " stops");
        }
    }

    @Override
    public void close() {
        closed = true;
        udp.close();
        quietly(tcp);
        quietly(tls);
        for (StreamConn c : streams) quietly(c.socket);
        timer.shutdownNow();
        for (Thread t : listeners) {
            try {
                t.join(2000);  // the ports are free once the listeners are out
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        synchronized (this) {
            for (Call call : new ArrayList<>(calls.values())) end(call);
        }
    }

    // ---- transports

    private void udpLoop() {
        byte[] buf = new byte[65535];
        while (!closed) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                udp.receive(p);
            } catch (IOException e) {
                continue;
            }
            SipMsg m;
            try {
                m = SipMsg.parse(p.getData(), p.getLength());
            } catch (RuntimeException e) {
                continue;  // keep-alives and noise
            }
            handle(m, new UdpConn((InetSocketAddress) p.getSocketAddress()));
        }
    }

    private void acceptLoop(ServerSocket server, String transport) {
        while (!closed) {
            try {
                StreamConn c = new StreamConn(server.accept(), transport);
                streams.add(c);
                daemon("sip-" + transport + "-conn", () -> readLoop(c));
            } catch (IOException e) {
                // closed or a failed accept
            }
        }
    }

    private void readLoop(StreamConn c) {
        try (Socket s = c.socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            byte[] data;
            while ((data = SipMsg.read(in)) != null) {
                if (data.length == 0) {
                    c.send("\r\n".getBytes(StandardCharsets.US_ASCII));  // keep-alive pong (RFC 5626)
                    continue;
                }
                SipMsg m;
                try {
                    m = SipMsg.parse(data, data.length);
                } catch (RuntimeException e) {
                    continue;
                }
                handle(m, c);
            }
        } catch (SSLException e) {
            if (!closed) System.out.println("SIP: TLS connection failed: " + e.getMessage());
        } catch (IOException e) {
            // connection gone
        }
        streams.remove(c);
        synchronized (this) {
            if (registration != null && registration.conn == c) {
                registration = null;
                System.out.println("SIP: the registered " + c.transport() + " connection closed, app unregistered");
            }
        }
    }

    // ---- requests and responses

    private void handle(SipMsg m, Conn c) {
        try {
            if (!m.isRequest()) {
                response(m);
                return;
            }
            switch (m.method) {
                case "REGISTER" -> register(m, c);
                case "INVITE" -> invite(m, c);
                case "ACK" -> { }
                case "BYE" -> bye(m, c);
                case "CANCEL" -> cancel(m, c);
                case "OPTIONS" -> respond(c, m, 200, "OK", id(), headers(), null);
                default -> respond(c, m, 501, "Not Implemented", id(), headers(), null);
            }
        } catch (RuntimeException e) {
            System.out.println("SIP: could not handle " + (m.isRequest() ? m.method : m.status) + ": " + e);
            if (m.isRequest() && !m.method.equals("ACK")) respond(c, m, 400, "Bad Request", id(), headers(), null);
        }
    }

    private void register(SipMsg m, Conn c) {
        if (!authorized(m, c, 401)) return;
        String contactHeader = m.get("contact");
        if (contactHeader.isEmpty()) {  // a query: the binding stays
            respond(c, m, 200, "OK", id(), headers(), null);
            return;
        }
        String contact = contactHeader.trim().equals("*") ? "*" : SipMsg.uriOf(contactHeader);
        String value = SipMsg.param(contactHeader, "expires");
        if (value.isEmpty()) value = m.get("expires").trim();
        int expires = value.isEmpty() ? 3600 : Integer.parseInt(value);
        synchronized (this) {
            if (expires == 0 || contact.equals("*")) {
                registration = null;
                respond(c, m, 200, "OK", id(), headers(), null);
                System.out.println("SIP: unregistered " + user);
                return;
            }
            String domain = m.uri.replaceFirst("(?i)^sips?:", "").replaceFirst("^[^@]*@", "").split(";")[0];
            registration = new Registration(contact, SipMsg.uriOf(m.get("to")), domain, c,
                    System.currentTimeMillis() + expires * 1000L);
            respond(c, m, 200, "OK", id(), headers("Contact", "<" + contact + ">;expires=" + expires,
                    "Expires", String.valueOf(expires)), null);
            System.out.println("SIP: registered " + user + " at " + contact + " over " + c.transport()
                    + " for " + expires + " s");
        }
    }

    private void invite(SipMsg m, Conn c) {
        String callId = m.get("call-id");
        synchronized (this) {
            Call known = calls.get(callId);
            if (known != null && known.invite != null && known.invite.cseqNumber() == m.cseqNumber()) return;
        }
        if (!authorized(m, c, 407)) return;
        String number = m.uri.replaceFirst("(?i)^sips?:", "").split("[@;]")[0];
        String offer = new String(m.body, StandardCharsets.UTF_8);
        int pt = audioType(offer);
        Matcher crypto = CRYPTO.matcher(offer);
        boolean srtp = c.transport().equals("TLS") && crypto.find();
        synchronized (this) {
            Call call = new Call(true, c, callId, number);
            call.invite = m;
            call.local = m.get("to") + ";tag=" + call.localTag;
            call.remote = m.get("from");
            call.target = SipMsg.uriOf(m.get("contact").isEmpty() ? m.get("from") : m.get("contact"));
            System.out.println("SIP: invite from the app to " + number + " over " + c.transport()
                    + (srtp ? " with SRTP" : ""));
            if (pt < 0) {
                respond(c, m, 488, "Not Acceptable Here", call.localTag, headers(), null);
                System.out.println("SIP: offer has neither PCMA nor PCMU, 488");
                return;
            }
            if (busyNext) {
                busyNext = false;
                respond(c, m, 486, "Busy Here", call.localTag, headers(), null);
                System.out.println("SIP: busy, answered the call to " + number + " with 486");
                return;
            }
            if (srtp) {
                call.theirs = SipSrtp.fromInline(crypto.group(2));
                call.cryptoTag = crypto.group(1);
            }
            calls.put(callId, call);
            current = call;
            respond(c, m, 100, "Trying", null, headers(), null);
            respond(c, m, 180, "Ringing", call.localTag, headers("Contact", contact(c)), null);
            System.out.println("SIP: ringing for " + number);
            int event = eventType(offer);
            call.answer = timer.schedule(() -> {
                try {
                    answer(call, pt, event);
                } catch (RuntimeException e) {
                    System.out.println("SIP: answering failed: " + e);
                }
            }, RING_MILLIS, TimeUnit.MILLISECONDS);
        }
    }

    private synchronized void answer(Call call, int pt, int event) {
        if (call.ended || call.up) return;
        try {
            call.media = new SipMedia();
        } catch (IOException e) {
            respond(call.conn, call.invite, 500, "Server Internal Error", call.localTag, headers(), null);
            end(call);
            return;
        }
        String crypto = null;
        SipSrtp ours = null;
        if (call.theirs != null) {
            byte[] material = new byte[30];
            random.nextBytes(material);
            String inline = Base64.getEncoder().encodeToString(material);
            ours = SipSrtp.fromInline(inline);
            crypto = call.cryptoTag + " " + SipSrtp.SUITE + " inline:" + inline;
        }
        int[] pts = event >= 0 ? new int[] {pt, event} : new int[] {pt};
        byte[] sdp = sdp(call.conn.localAddress(), call.media.port(), crypto != null, pts, crypto);
        call.up = true;
        // This 200 goes out once, over UDP too, and handle ignores the ACK. An endpoint following
        // RFC 3261, as the real box does, sends its 2xx to an INVITE again and again until the ACK
        // arrives.
        respond(call.conn, call.invite, 200, "OK", call.localTag, headers("Contact", contact(call.conn),
                "Content-Type", "application/sdp"), sdp);
        System.out.println("SIP: answered the call to " + call.number + " (" + (pt == 8 ? "PCMA" : "PCMU")
                + (crypto != null ? ", SRTP" : ", RTP") + ")");
        call.media.start(pt, call.theirs, ours);
    }

    private synchronized void bye(SipMsg m, Conn c) {
        Call call = calls.get(m.get("call-id"));
        if (call == null) {
            respond(c, m, 481, "Call/Transaction Does Not Exist", id(), headers(), null);
            return;
        }
        respond(c, m, 200, "OK", null, headers(), null);
        end(call);
        System.out.println("SIP: bye from the app, call with " + call.number + " ended");
    }

    private synchronized void cancel(SipMsg m, Conn c) {
        Call call = calls.get(m.get("call-id"));
        if (call == null || !call.fromApp || call.up) {
            respond(c, m, 481, "Call/Transaction Does Not Exist", id(), headers(), null);
            return;
        }
        call.answer.cancel(false);
        respond(c, m, 200, "OK", call.localTag, headers(), null);
        respond(call.conn, call.invite, 487, "Request Terminated", call.localTag, headers(), null);
        end(call);
        System.out.println("SIP: cancel from the app, call to " + call.number + " dropped");
    }

    /** A response to the box's own INVITE (its other requests' answers need nothing). */
    private synchronized void response(SipMsg m) {
        Call call = calls.get(m.get("call-id"));
        if (call == null || call.fromApp || !m.cseqMethod().equals("INVITE")) return;
        if (m.status < 200) {
            if (m.status == 180 && !call.rang) System.out.println("SIP: the app rings for " + call.number);
            call.rang |= m.status == 180;
            return;
        }
        call.remote = m.get("to");
        if (m.status >= 300) {
            sendAck(call, call.branch);
            end(call);
            String what = m.status == 487 ? "cancelled" : m.status == 486 ? "busy" : "declined";
            System.out.println("SIP: " + what + ": the app ended the call from " + call.number + " with "
                    + m.status + " " + m.reason);
            return;
        }
        String contact = SipMsg.uriOf(m.get("contact"));
        if (!contact.isEmpty()) call.target = contact;
        sendAck(call, branch());
        if (call.up) return;  // a repeated 200
        String answer = new String(m.body, StandardCharsets.UTF_8);
        Matcher crypto = CRYPTO.matcher(answer);
        SipSrtp theirs = call.ownInline != null && crypto.find() ? SipSrtp.fromInline(crypto.group(2)) : null;
        call.up = true;
        if (call.cancelled) {  // the answer crossed the CANCEL
            sendInDialog(call, "BYE");
            end(call);
            return;
        }
        int pt = audioType(answer);
        System.out.println("SIP: the app answered the call from " + call.number + " ("
                + (pt == 8 ? "PCMA" : "PCMU") + (theirs != null ? ", SRTP" : ", RTP") + ")");
        call.media.start(pt, theirs, theirs != null ? SipSrtp.fromInline(call.ownInline) : null);
    }

    // ---- digest authentication

    /** True when m carries valid credentials; otherwise it has been answered with a challenge or 403. */
    private boolean authorized(SipMsg m, Conn c, int code) {
        String header = m.get(code == 401 ? "authorization" : "proxy-authorization");
        Map<String, String> p = new HashMap<>();
        Matcher dm = DIGEST.matcher(header.replaceFirst("(?i)^\\s*digest\\s+", ""));
        while (dm.find()) p.put(dm.group(1).toLowerCase(), dm.group(2) != null ? dm.group(2) : dm.group(3));
        if (!header.regionMatches(true, 0, "Digest", 0, 6) || !nonces.contains(p.get("nonce"))) {
            String nonce = id() + id();
            nonces.add(nonce);
            String challenge = "Digest realm=\"" + REALM + "\", nonce=\"" + nonce + "\", algorithm=MD5, qop=\"auth\""
                    + (header.isEmpty() ? "" : ", stale=true");
            respond(c, m, code, code == 401 ? "Unauthorized" : "Proxy Authentication Required", id(),
                    headers(code == 401 ? "WWW-Authenticate" : "Proxy-Authenticate", challenge), null);
            return false;
        }
        String ha1 = md5(user + ":" + REALM + ":" + password);
        String ha2 = md5(m.method + ":" + p.getOrDefault("uri", ""));
        String expected = p.containsKey("qop")
                ? md5(ha1 + ":" + p.get("nonce") + ":" + p.get("nc") + ":" + p.get("cnonce") + ":" + p.get("qop") + ":" + ha2)
                : md5(ha1 + ":" + p.get("nonce") + ":" + ha2);
        if (!user.equals(p.get("username")) || !expected.equalsIgnoreCase(p.getOrDefault("response", ""))) {
            respond(c, m, 403, "Forbidden", id(), headers(), null);
            System.out.println("SIP: " + m.method + " from \"" + p.get("username") + "\" with a wrong user or password, 403");
            return false;
        }
        return true;
    }

    private static String md5(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- building and sending

    /** Answers request m over c (UDP: to its source); toTag is added to To when it has none. */
    private void respond(Conn c, SipMsg m, int code, String reason, String toTag, List<String[]> extra, byte[] body) {
        List<String[]> h = new ArrayList<>();
        boolean top = true;
        for (String via : m.vias()) {
            if (top && c instanceof UdpConn u) {
                via = via.replaceFirst(";\\s*rport(?=;|$)", ";rport=" + u.remote.getPort())
                        + ";received=" + u.remote.getAddress().getHostAddress();
            }
            h.add(new String[] {"Via", via});
            top = false;
        }
        String to = m.get("to");
        if (toTag != null && SipMsg.param(to, "tag").isEmpty()) to = to + ";tag=" + toTag;
        h.add(new String[] {"From", m.get("from")});
        h.add(new String[] {"To", to});
        h.add(new String[] {"Call-ID", m.get("call-id")});
        h.add(new String[] {"CSeq", m.get("cseq")});
        h.addAll(extra);
        send(c, SipMsg.build("SIP/2.0 " + code + " " + reason, h, body == null ? new byte[0] : body));
    }

    /** BYE within a call, over the connection the call runs on. */
    private void sendInDialog(Call call, String method) {
        List<String[]> h = dialogHeaders(call, ++call.cseq + " " + method, branch());
        send(call.conn, SipMsg.build(method + " " + call.target + " SIP/2.0", h, new byte[0]));
    }

    private void sendAck(Call call, String branch) {
        List<String[]> h = dialogHeaders(call, "1 ACK", branch);
        send(call.conn, SipMsg.build("ACK " + call.target + " SIP/2.0", h, new byte[0]));
    }

    /** Via, Max-Forwards, From, To, Call-ID, CSeq of a request the box sends in a call. */
    private List<String[]> dialogHeaders(Call call, String cseq, String branch) {
        List<String[]> h = new ArrayList<>();
        h.add(new String[] {"Via", via(call.conn, branch)});
        h.add(new String[] {"Max-Forwards", "70"});
        h.add(new String[] {"From", call.local});
        h.add(new String[] {"To", call.remote});
        h.add(new String[] {"Call-ID", call.callId});
        h.add(new String[] {"CSeq", cseq});
        return h;
    }

    /** Header lines from name, value, name, value, ... */
    private static List<String[]> headers(String... nameValues) {
        List<String[]> h = new ArrayList<>();
        for (int i = 0; i < nameValues.length; i += 2) h.add(new String[] {nameValues[i], nameValues[i + 1]});
        return h;
    }

    private String via(Conn c, String branch) {
        return "SIP/2.0/" + c.transport() + " " + host(c.localAddress()) + ":" + c.localPort() + ";branch=" + branch + ";rport";
    }

    private String contact(Conn c) {
        return "<sip:box@" + host(c.localAddress()) + ":" + c.localPort()
                + (c.transport().equals("UDP") ? "" : ";transport=" + c.transport().toLowerCase()) + ">";
    }

    private void send(Conn c, byte[] data) {
        try {
            c.send(data);
        } catch (IOException e) {
            System.out.println("SIP: sending over " + c.transport() + " failed: " + e.getMessage());
        }
    }

    /** An SDP offer or answer for one audio stream. */
    private static byte[] sdp(InetAddress addr, int port, boolean srtp, int[] pts, String crypto) {
        String ip = (addr instanceof Inet6Address ? "IP6 " : "IP4 ") + addr.getHostAddress().split("%")[0];
        long version = System.currentTimeMillis() / 1000;
        StringBuilder sb = new StringBuilder("v=0\r\no=- " + version + " " + version + " IN " + ip
                + "\r\ns=-\r\nc=IN " + ip + "\r\nt=0 0\r\nm=audio " + port + (srtp ? " RTP/SAVP" : " RTP/AVP"));
        for (int pt : pts) sb.append(' ').append(pt);
        sb.append("\r\n");
        for (int pt : pts) {
            sb.append("a=rtpmap:").append(pt).append(pt == 0 ? " PCMU/8000" : pt == 8 ? " PCMA/8000" : " telephone-event/8000")
                    .append("\r\n");
            if (pt != 0 && pt != 8) sb.append("a=fmtp:").append(pt).append(" 0-16\r\n");
        }
        if (crypto != null) sb.append("a=crypto:").append(crypto).append("\r\n");
        sb.append("a=ptime:20\r\na=sendrecv\r\n");
        return sb.toString().getBytes(StandardCharsets.US_ASCII);
    }

    /** PCMA (8) or PCMU (0), whichever the m=audio line lists first; -1 for neither. */
    private static int audioType(String sdp) {
        Matcher m = Pattern.compile("^m=audio\\s+\\d+\\s+\\S+((?:\\s+\\d+)*)", Pattern.MULTILINE).matcher(sdp);
        if (!m.find()) return -1;
        for (String pt : m.group(1).trim().split("\\s+")) if (pt.equals("0") || pt.equals("8")) return Integer.parseInt(pt);
        return -1;
    }

    private static int eventType(String sdp) {
        Matcher m = EVENT.matcher(sdp);
        return m.find() ? Integer.parseInt(m.group(1)) : -1;
    }

    // ---- state

    private Registration live(Registration r) {
        return r != null && System.currentTimeMillis() < r.until && r.conn.open() ? r : null;
    }

    private void end(Call call) {
        call.ended = true;
        if (call.media != null) call.media.close();
        calls.remove(call.callId, call);
        if (current == call) current = null;
    }

    private String id() {
        byte[] b = new byte[8];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    private String branch() {
        return "z9hG4bK" + id();
    }

    private static String host(InetAddress a) {
        String s = a.getHostAddress().split("%")[0];
        return a instanceof Inet6Address ? "[" + s + "]" : s;
    }

    private static Thread daemon(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
        return t;
    }

    private static void quietly(AutoCloseable c) {
        try {
            c.close();
        } catch (Exception e) {
            // closing anyway
        }
    }

    private static final class Registration {
        final String contact;
        final String aor;
        final String domain;
        final Conn conn;
        final long until;

        Registration(String contact, String aor, String domain, Conn conn, long until) {
            this.contact = contact;
            this.aor = aor;
            this.domain = domain;
            this.conn = conn;
            this.until = until;
        }
    }

    /** One call, from the app (the box answers) or to the app (the box rings). */
    private final class Call {
        final boolean fromApp;
        final Conn conn;
        final String callId;
        final String number;
        final String localTag = id();
        String local;    // the box's From in requests it sends, tagged
        String remote;   // the app's side
        String target;   // Request-URI of requests to the app
        int cseq;
        String branch;   // of the box's INVITE
        SipMsg invite;   // the app's INVITE
        ScheduledFuture<?> answer;
        SipMedia media;
        SipSrtp theirs;  // the app's key, from its offer
        String cryptoTag;
        String ownInline;  // the box's key, offered
        boolean rang;
        boolean up;
        boolean cancelled;
        boolean ended;

        Call(boolean fromApp, Conn conn, String callId, String number) {
            this.fromApp = fromApp;
            this.conn = conn;
            this.callId = callId;
            this.number = number;
        }
    }

    /** Where a message came from, and where answers and the box's requests go. */
    private abstract static class Conn {
        abstract String transport();

        abstract InetAddress localAddress();

        abstract int localPort();

        abstract void send(byte[] data) throws IOException;

        boolean open() {
            return true;
        }
    }

    private final class UdpConn extends Conn {
        final InetSocketAddress remote;

        UdpConn(InetSocketAddress remote) {
            this.remote = remote;
        }

        String transport() {
            return "UDP";
        }

        /** The address the app reached the box on: the one a socket connected back to it would use. */
        InetAddress localAddress() {
            try (DatagramSocket s = new DatagramSocket()) {
                s.connect(remote);
                return s.getLocalAddress();
            } catch (IOException e) {
                return udp.getLocalAddress();
            }
        }

        int localPort() {
            return port;
        }

        void send(byte[] data) throws IOException {
            udp.send(new DatagramPacket(data, data.length, remote));
        }
    }

    private static final class StreamConn extends Conn {
        final Socket socket;
        final String transport;

        StreamConn(Socket socket, String transport) {
            this.socket = socket;
            this.transport = transport;
        }

        String transport() {
            return transport;
        }

        InetAddress localAddress() {
            return socket.getLocalAddress();
        }

        int localPort() {
            return socket.getLocalPort();
        }

        void send(byte[] data) throws IOException {
            synchronized (this) {
                OutputStream out = socket.getOutputStream();
                out.write(data);
                out.flush();
            }
        }

        @Override
        boolean open() {
            return !socket.isClosed();
        }
    }
}
