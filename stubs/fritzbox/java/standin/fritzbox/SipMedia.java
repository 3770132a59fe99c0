// Stand-in for the Fritz!Box's SIP registrar (not the real router): the audio of one call, echoed.
package standin.fritzbox;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * An RTP port that sends every audio packet it receives back to where it came from: the same payload
 * under the box's own SSRC, sequence and timestamp; SRTP on both ways when keys are given.
 */
final class SipMedia implements AutoCloseable {
    private static final SecureRandom RANDOM = new SecureRandom();

    private final DatagramSocket socket;

    SipMedia() throws SocketException {
        socket = new DatagramSocket(0);
    }

    int port() {
        return socket.getLocalPort();
    }

    /** Starts echoing payload type pt; in decrypts the app's packets, out encrypts the echo (both null: RTP). */
    void start(int pt, SipSrtp in, SipSrtp out) {
        Thread t = new Thread(() -> echo(pt, in, out), "sip-rtp-" + port());
        t.setDaemon(true);
        t.start();
    }

    private void echo(int pt, SipSrtp in, SipSrtp out) {
        int seq = RANDOM.nextInt(0x10000);
        int timestamp = RANDOM.nextInt();
        int ssrc = RANDOM.nextInt();
        boolean first = true;
        boolean warned = false;
        byte[] buf = new byte[2048];
        while (!socket.isClosed()) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(p);
            } catch (IOException e) {
                return;
            }
            byte[] rtp = Arrays.copyOf(p.getData(), p.getLength());
            if (in != null) {
                rtp = in.unprotect(rtp);
                if (rtp == null) {
                    if (!warned) System.out.println("SIP: SRTP packet failed authentication, dropped");
                    warned = true;
                    continue;
                }
            }
            int h = SipSrtp.headerLength(rtp, rtp.length);
            if (h < 0 || (rtp[1] & 0x7F) != pt) continue;
            int end = rtp.length - ((rtp[0] & 0x20) != 0 ? rtp[rtp.length - 1] & 0xFF : 0);
            if (end <= h) continue;
            byte[] echo = new byte[12 + end - h];
            echo[0] = (byte) 0x80;
            echo[1] = (byte) ((first ? 0x80 : 0) | pt);
            put(echo, 2, seq, 2);
            put(echo, 4, timestamp, 4);
            put(echo, 8, ssrc, 4);
            System.arraycopy(rtp, h, echo, 12, end - h);
            seq = (seq + 1) & 0xFFFF;
            timestamp += end - h;  // G.711: one byte a sample
            if (out != null) echo = out.protect(echo);
            try {
                socket.send(new DatagramPacket(echo, echo.length, p.getSocketAddress()));
            } catch (IOException e) {
                return;
            }
            if (first) System.out.println("SIP: audio comes in and is echoed" + (out != null ? " (SRTP)" : ""));
            first = false;
        }
    }

    private static void put(byte[] b, int at, int value, int n) {
        for (int i = 0; i < n; i++) b[at + i] = (byte) (value >>> (8 * (n - 1 - i)));
    }

    @Override
    public void close() {
        socket.close();
    }
}
