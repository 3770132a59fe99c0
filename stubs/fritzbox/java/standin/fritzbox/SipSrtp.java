// Stand-in for the Fritz!Box's SIP registrar (not the real router): SRTP for its echoed audio.
package standin.fritzbox;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * One direction of SRTP with AES_CM_128_HMAC_SHA1_80 (RFC 3711): session keys derived from the
 * master key and salt (key derivation rate 0), AES counter mode, HMAC-SHA1 tag of 80 bits.
 */
final class SipSrtp {
    static final String SUITE = "AES_CM_128_HMAC_SHA1_80";
    private static final int TAG = 10;

    private final byte[] cipherKey;
    private final byte[] salt;
    private final Mac auth;
    private int roc;
    private int lastSeq = -1;

    SipSrtp(byte[] masterKey, byte[] masterSalt) {
        try {
            cipherKey = derive(masterKey, masterSalt, 0, 16);
            salt = derive(masterKey, masterSalt, 2, 14);
            auth = Mac.getInstance("HmacSHA1");
            auth.init(new SecretKeySpec(derive(masterKey, masterSalt, 1, 20), "HmacSHA1"));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** From the base64 of an SDES "inline:" value (30 bytes: key + salt); null when malformed. */
    static SipSrtp fromInline(String base64) {
        byte[] material;
        try {
            material = Base64.getDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            return null;
        }
        if (material.length != 30) return null;
        return new SipSrtp(Arrays.copyOf(material, 16), Arrays.copyOfRange(material, 16, 30));
    }

    /** A session key of n bytes for label (0 cipher, 1 auth, 2 salt): AES-CM over x = label XOR salt. */
    static byte[] derive(byte[] masterKey, byte[] masterSalt, int label, int n) throws GeneralSecurityException {
        byte[] iv = new byte[16];
        System.arraycopy(masterSalt, 0, iv, 0, 14);
        iv[7] ^= (byte) label;
        return aesCm(masterKey, iv, new byte[n], 0, n);
    }

    /** AES counter mode with the 128-bit counter starting at iv, applied in place. */
    static byte[] aesCm(byte[] key, byte[] iv, byte[] data, int from, int to) throws GeneralSecurityException {
        Cipher c = Cipher.getInstance("AES/CTR/NoPadding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        c.doFinal(data, from, to - from, data, from);
        return data;
    }

    /** Length of an RTP header with CSRCs and extension, or -1 when it is no RTP packet. */
    static int headerLength(byte[] p, int length) {
        if (length < 12 || (p[0] & 0xC0) != 0x80) return -1;
        int h = 12 + 4 * (p[0] & 0x0F);
        if ((p[0] & 0x10) != 0) {
            if (length < h + 4) return -1;
            h += 4 + 4 * (((p[h + 2] & 0xFF) << 8) | (p[h + 3] & 0xFF));
        }
        return h <= length ? h : -1;
    }

    /** Encrypts and tags an RTP packet. */
    synchronized byte[] protect(byte[] rtp) {
        int seq = ((rtp[2] & 0xFF) << 8) | (rtp[3] & 0xFF);
        if (lastSeq >= 0 && seq < lastSeq && lastSeq - seq > 0x8000) roc++;
        lastSeq = seq;
        byte[] out = Arrays.copyOf(rtp, rtp.length + TAG);
        crypt(out, headerLength(rtp, rtp.length), rtp.length, roc, seq);
        System.arraycopy(tag(out, rtp.length, roc), 0, out, rtp.length, TAG);
        return out;
    }

    /** Checks the tag and decrypts; null when the packet fails authentication. */
    synchronized byte[] unprotect(byte[] srtp) {
        int n = srtp.length - TAG;
        int h = headerLength(srtp, n);
        if (h < 0) return null;
        int seq = ((srtp[2] & 0xFF) << 8) | (srtp[3] & 0xFF);
        int v = roc;  // RFC 3711 3.3.1: guess the packet's ROC from the highest sequence seen
        if (lastSeq >= 0) {
            if (lastSeq < 0x8000) {
                if (seq - lastSeq > 0x8000) v = roc - 1;
            } else if (lastSeq - 0x8000 > seq) {
                v = roc + 1;
            }
        }
        if (!MessageDigest.isEqual(tag(srtp, n, v), Arrays.copyOfRange(srtp, n, srtp.length))) return null;
        if (lastSeq < 0 || v == roc + 1 || (v == roc && seq > lastSeq)) {
            roc = v;
            lastSeq = seq;
        }
        byte[] out = Arrays.copyOf(srtp, n);
        crypt(out, h, n, v, seq);
        return out;
    }

    private void crypt(byte[] p, int from, int to, int packetRoc, int seq) {
        byte[] iv = new byte[16];
        System.arraycopy(salt, 0, iv, 0, 14);
        for (int i = 0; i < 4; i++) {
            iv[4 + i] ^= p[8 + i];                           // SSRC
            iv[8 + i] ^= (byte) (packetRoc >>> (24 - 8 * i)); // index = ROC || SEQ
        }
        iv[12] ^= (byte) (seq >>> 8);
        iv[13] ^= (byte) seq;
        try {
            aesCm(cipherKey, iv, p, from, to);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private byte[] tag(byte[] p, int length, int packetRoc) {
        auth.update(p, 0, length);
        auth.update(new byte[] {(byte) (packetRoc >>> 24), (byte) (packetRoc >>> 16),
                (byte) (packetRoc >>> 8), (byte) packetRoc});
        return Arrays.copyOf(auth.doFinal(), TAG);
    }
}
