// Stand-in for the Fritz!Box (not the real router): its CAPI-over-TCP service (port 5031).
package standin.fritzbox;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * CAPI 2.0 over TCP as the app's CapiClient speaks it. Framing: each message framed by its own
 * 16-bit length; a DATA_B3_REQ/IND is followed by its data (Data Length field, data pointer 0).
 * REGISTER_REQ (command 0xF0, ApplID 0; three dwords) is answered by REGISTER_CONF with the ApplID
 * in its header and Info 0. Closing the connection releases the application and ends its calls.
 *
 * <p>Outgoing: CONNECT_REQ -> CONNECT_CONF (PLCI), INFO_IND ALERTING (0x8001), after ALERT_MS
 * CONNECT_ACTIVE_IND; or, after {@link #busyNext()}, CONNECT_CONF -> DISCONNECT_IND 0x3491.
 * Incoming ({@link #ring}): CONNECT_IND to the listening app; ALERT_REQ -> ALERT_CONF; CONNECT_RESP
 * accept -> CONNECT_ACTIVE_IND, reject -> DISCONNECT_IND 0.
 * Both: CONNECT_ACTIVE_RESP -> CONNECT_B3_IND (NCCI); CONNECT_B3_RESP accept -> CONNECT_B3_ACTIVE_IND;
 * DATA_B3_REQ -> DATA_B3_CONF + DATA_B3_IND with the same audio; FACILITY_REQ (DTMF) -> FACILITY_CONF.
 * Clearing by the app: DISCONNECT_B3_REQ -> DISCONNECT_B3_CONF + DISCONNECT_B3_IND 0; DISCONNECT_REQ ->
 * DISCONNECT_CONF (+ DISCONNECT_B3_IND) + DISCONNECT_IND 0. By the box ({@link #hangup()}):
 * (DISCONNECT_B3_IND +) DISCONNECT_IND 0x3490. The app's RESPs to these need no answer.
 */
public final class CapiService implements Line {
    private static final int ALERT = 0x01, CONNECT = 0x02, CONNECT_ACTIVE = 0x03, DISCONNECT = 0x04,
            LISTEN = 0x05, INFO = 0x08, FACILITY = 0x80, CONNECT_B3 = 0x82, CONNECT_B3_ACTIVE = 0x83,
            DISCONNECT_B3 = 0x84, DATA_B3 = 0x86, REGISTER = 0xF0;
    private static final int REQ = 0x80, CONF = 0x81, IND = 0x82, RESP = 0x83;
    private static final int NORMAL_CLEARING = 0x3490, USER_BUSY = 0x3491, ALERTING = 0x8001,
            ILLEGAL_ID = 0x2002;
    private static final long ALERT_MS = 1000;

    private final ServerSocket server;
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "capi-timer");
        t.setDaemon(true);
        return t;
    });
    private final List<App> apps = new ArrayList<>();
    private final Map<Integer, Call> calls = new HashMap<>();
    private App listener;
    private int listenController;
    private boolean busy;
    private int applIds, plcis;

    public CapiService(int port) {
        try {
            server = new ServerSocket(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Thread t = new Thread(this::accept, "capi-accept");
        t.setDaemon(true);
        t.start();
        System.out.println("CAPI: listening on port " + port);
    }

    /** A call between the box and one app: its PLCI, its NCCI once the B channel is offered. */
    private static final class Call {
        final App app;
        final int plci;
        final String number;
        final boolean incoming;
        int ncci, handle, blocks;
        boolean b3;
        ScheduledFuture<?> answer;

        Call(App app, int plci, String number, boolean incoming) {
            this.app = app;
            this.plci = plci;
            this.number = number;
            this.incoming = incoming;
        }
    }

    /** One app's connection. */
    private final class App implements Runnable {
        final Socket socket;
        final DataInputStream in;
        final OutputStream out;
        int applId, msgNo;

        App(Socket socket) throws IOException {
            this.socket = socket;
            in = new DataInputStream(socket.getInputStream());
            out = socket.getOutputStream();
        }

        @Override
        public void run() {
            try {
                while (true) handle(this, read());
            } catch (IOException e) {
                // connection gone
            } finally {
                gone(this);
            }
        }

        byte[] read() throws IOException {
            int len = in.readUnsignedByte() | in.readUnsignedByte() << 8;
            if (len < 8) throw new IOException("message too short");
            byte[] m = new byte[len];
            m[0] = (byte) len;
            m[1] = (byte) (len >> 8);
            in.readFully(m, 2, len - 2);
            if ((m[4] & 0xFF) != DATA_B3 || (m[5] & 0xFF) != REQ) return m;
            byte[] all = new byte[len + u16(m, 16)];
            System.arraycopy(m, 0, all, 0, len);
            in.readFully(all, len, all.length - len);
            return all;
        }

        void send(int command, int sub, int no, byte[] params, byte[] data) {
            byte[] f = new byte[8 + params.length + data.length];
            put16(f, 0, 8 + params.length);
            put16(f, 2, applId);
            f[4] = (byte) command;
            f[5] = (byte) sub;
            put16(f, 6, no);
            System.arraycopy(params, 0, f, 8, params.length);
            System.arraycopy(data, 0, f, 8 + params.length, data.length);
            synchronized (out) {
                try {
                    out.write(f);
                    out.flush();
                } catch (IOException e) {
                    // the reader notices the closed connection
                }
            }
        }

        void conf(byte[] req, byte[] params) {
            send(req[4] & 0xFF, CONF, u16(req, 6), params, new byte[0]);
        }

        void ind(int command, byte[] params, byte[] data) {
            msgNo = (msgNo + 1) & 0x7FFF;
            send(command, IND, msgNo, params, data);
        }

        void ind(int command, byte[] params) {
            ind(command, params, new byte[0]);
        }
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                s.setTcpNoDelay(true);
                App a = new App(s);
                synchronized (this) {
                    apps.add(a);
                }
                Thread t = new Thread(a, "capi-app");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    private synchronized void handle(App a, byte[] m) {
        int cmd = m[4] & 0xFF, sub = m[5] & 0xFF;
        if (sub == RESP) {
            response(cmd, m);
            return;
        }
        if (sub != REQ) return;
        int addr = (int) u32(m, 8);
        Call c = calls.get(addr & 0xFFFF);
        switch (cmd) {
            case REGISTER -> {
                a.applId = ++applIds;
                a.conf(m, word(0));
                System.out.println("CAPI: app registered, ApplID " + a.applId + " (max " + u32(m, 8)
                        + " connections, " + u32(m, 12) + " blocks of " + u32(m, 16) + " bytes)");
            }
            case LISTEN -> {
                // Only the CIP mask decides whether the app listens, and the Info mask at offset
                // 12 is never read. So this stub sends INFO_IND ALERTING on outgoing calls
                // whatever that mask asks for, whereas CAPI 2.0 sends INFO_IND only for the kinds
                // of information the app selected in its Info mask.
                long cipMask = u32(m, 16);
                if (cipMask != 0) {
                    listener = a;
                    listenController = addr & 0x7F;
                    System.out.printf("CAPI: ApplID %d listens on controller %d (CIP mask 0x%X)%n",
                            a.applId, listenController, cipMask);
                } else if (listener == a) {
                    listener = null;
                    System.out.println("CAPI: ApplID " + a.applId + " stopped listening");
                }
                a.conf(m, cat(dword(addr), word(0)));
            }
            case CONNECT -> dial(a, m, addr);
            case ALERT -> {
                a.conf(m, cat(dword(addr), word(c != null ? 0 : ILLEGAL_ID)));
                if (c != null) System.out.println("CAPI: the app rings for " + c.number);
            }
            case DATA_B3 -> {
                boolean ok = c != null && c.b3 && c.ncci == addr;
                int len = u16(m, 16), handle = u16(m, 18);
                a.conf(m, cat(dword(addr), word(handle), word(ok ? 0 : ILLEGAL_ID)));
                if (!ok) return;
                c.blocks++;
                c.handle = (c.handle + 1) & 0xFFFF;
                byte[] audio = new byte[len];
                System.arraycopy(m, u16(m, 0), audio, 0, len);
                a.ind(DATA_B3, cat(dword(addr), dword(0), word(len), word(c.handle), word(0)), audio);
            }
            // Every FACILITY_REQ is taken as DTMF: the selector is echoed back with Info 0 and the
            // digits are read at the fixed offsets of a DTMF parameter struct. CAPI 2.0 instead
            // answers a selector it does not support with an error Info in the FACILITY_CONF.
            case FACILITY -> {
                int selector = u16(m, 12);
                a.conf(m, cat(dword(addr), word(0), word(selector), struct(word(0))));
                String digits = new String(m, 22, m[21] & 0xFF, StandardCharsets.US_ASCII);
                System.out.println("CAPI: DTMF " + digits);
            }
            case DISCONNECT_B3 -> {
                boolean ok = c != null && c.b3 && c.ncci == addr;
                a.conf(m, cat(dword(addr), word(ok ? 0 : ILLEGAL_ID)));
                if (!ok) return;
                c.b3 = false;
                a.ind(DISCONNECT_B3, cat(dword(addr), word(0), struct()));
                System.out.println("CAPI: the app closed the B channel to " + c.number);
            }
            case DISCONNECT -> {
                a.conf(m, cat(dword(addr), word(c != null ? 0 : ILLEGAL_ID)));
                if (c != null) end(c, 0, "the app hung up");
            }
            // No CONF is sent here, unlike CAPI 2.0, where each REQ gets a CONF that carries an
            // error Info when the request cannot be served, so an app that waits for the CONF of
            // such a request never gets one.
            default -> System.out.printf("CAPI: unhandled request 0x%02X%n", cmd);
        }
    }

    /** CONNECT_REQ: an outgoing call; rings for ALERT_MS, then answers, or is busy. */
    private void dial(App a, byte[] m, int controller) {
        int called = 14, calling = called + 1 + (m[called] & 0xFF);
        String number = digits(m, called, 1), from = digits(m, calling, 2);
        boolean hidden = (m[calling] & 0xFF) >= 2 && (m[calling + 2] & 0x60) == 0x20;
        Call c = new Call(a, plci(controller), number, false);
        calls.put(c.plci, c);
        a.conf(m, cat(dword(c.plci), word(0)));
        System.out.println("CAPI: call to " + number + " from " + (from.isEmpty() ? "(own number)" : from)
                + (hidden ? ", number hidden" : "") + (busy ? "" : ", ringing"));
        if (busy) {
            busy = false;
            end(c, USER_BUSY, number + " is busy");
            return;
        }
        a.ind(INFO, cat(dword(c.plci), word(ALERTING), struct()));
        c.answer = timer.schedule(() -> answered(c), ALERT_MS, TimeUnit.MILLISECONDS);
    }

    private synchronized void answered(Call c) {
        if (calls.get(c.plci) != c) return;
        System.out.println("CAPI: " + c.number + " answers");
        byte[] connected = cat(new byte[] {0, (byte) 0x80}, c.number.getBytes(StandardCharsets.US_ASCII));
        c.app.ind(CONNECT_ACTIVE, cat(dword(c.plci), struct(connected), struct(), struct()));
    }

    private void response(int cmd, byte[] m) {
        int addr = (int) u32(m, 8);
        Call c = calls.get(addr & 0xFFFF);
        if (c == null) return;
        if (cmd == CONNECT && c.incoming) {
            int reject = u16(m, 12);
            if (reject != 0) {
                end(c, 0, "the app declined, reject " + reject);
                return;
            }
            System.out.println("CAPI: the app accepts the call from " + c.number);
            c.app.ind(CONNECT_ACTIVE, cat(dword(c.plci), struct(), struct(), struct()));
        } else if (cmd == CONNECT_ACTIVE && c.ncci == 0) {
            c.ncci = c.plci | 1 << 16;
            c.app.ind(CONNECT_B3, cat(dword(c.ncci), struct()));
        } else if (cmd == CONNECT_B3 && addr == c.ncci && !c.b3 && u16(m, 12) == 0) {
            c.b3 = true;
            c.app.ind(CONNECT_B3_ACTIVE, cat(dword(c.ncci), struct()));
            System.out.println("CAPI: B channel up with " + c.number + ", echoing audio");
        }
    }

    /** Ends [c] towards its app: B channel first, then the call with [reason]; [why] goes to the log. */
    private void end(Call c, int reason, String why) {
        calls.remove(c.plci);
        if (c.answer != null) c.answer.cancel(false);
        if (c.b3) c.app.ind(DISCONNECT_B3, cat(dword(c.ncci), word(0), struct()));
        c.app.ind(DISCONNECT, cat(dword(c.plci), word(reason)));
        System.out.printf("CAPI: call with %s ended (%s), reason 0x%04X, %d audio blocks echoed%n",
                c.number, why, reason, c.blocks);
    }

    private synchronized void gone(App a) {
        apps.remove(a);
        if (listener == a) listener = null;
        calls.values().removeIf(c -> {
            if (c.app != a) return false;
            if (c.answer != null) c.answer.cancel(false);
            return true;
        });
        System.out.println("CAPI: ApplID " + a.applId + " released");
    }

    private int plci(int controller) {
        plcis = plcis % 255 + 1;
        return (controller & 0x7F) | plcis << 8;
    }

    @Override
    public synchronized boolean holdsApp() {
        return listener != null;
    }

    @Override
    public synchronized void ring(String number, String name) {
        if (listener == null) {
            System.out.println("CAPI: no app listening, nobody to ring");
            return;
        }
        Call c = new Call(listener, plci(listenController), number, true);
        calls.put(c.plci, c);
        byte[] calling = cat(new byte[] {0, (byte) 0x80}, number.getBytes(StandardCharsets.US_ASCII));
        listener.ind(CONNECT, cat(dword(c.plci), word(1), struct(new byte[] {(byte) 0x80}), struct(calling),
                struct(), struct(), struct(), struct(), struct(), struct()));
        System.out.println("CAPI: ringing ApplID " + listener.applId + " from " + number
                + (name == null || name.isEmpty() ? "" : " (" + name + ", not carried by CAPI)"));
    }

    @Override
    public synchronized void hangup() {
        for (Call c : new ArrayList<>(calls.values())) end(c, NORMAL_CLEARING, "the box hung up");
    }

    @Override
    public synchronized void busyNext() {
        busy = true;
        System.out.println("CAPI: the next call will be busy");
    }

    @Override
    public void close() {
        try {
            server.close();
        } catch (IOException e) {
            // closing anyway
        }
        synchronized (this) {
            for (App a : apps) {
                try {
                    a.socket.close();
                } catch (IOException e) {
                    // closing anyway
                }
            }
        }
        timer.shutdownNow();
    }

    /** The digits of a number struct at [at], past its [octets] leading octets. */
    private static String digits(byte[] m, int at, int octets) {
        int len = m[at] & 0xFF;
        return len <= octets ? "" : new String(m, at + 1 + octets, len - octets, StandardCharsets.US_ASCII);
    }

    private static int u16(byte[] b, int at) {
        return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8;
    }

    private static long u32(byte[] b, int at) {
        return u16(b, at) | (long) u16(b, at + 2) << 16;
    }

    private static void put16(byte[] b, int at, int v) {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >> 8);
    }

    private static byte[] word(int v) {
        byte[] b = new byte[2];
        put16(b, 0, v);
        return b;
    }

    private static byte[] dword(int v) {
        byte[] b = new byte[4];
        put16(b, 0, v);
        put16(b, 2, v >> 16);
        return b;
    }

    private static byte[] struct(byte[]... parts) {
        byte[] body = cat(parts);
        return cat(new byte[] {(byte) body.length}, body);
    }

    private static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream s = new ByteArrayOutputStream();
        for (byte[] p : parts) s.writeBytes(p);
        return s.toByteArray();
    }
}
