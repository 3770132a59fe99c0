// Stand-in for the Fritz!Box (not the real router): its self-signed certificate.
package standin.fritzbox;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.List;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/** A self-signed certificate for "localhost", made with the JDK's keytool once per process. */
public final class SelfSigned {
    private static final char[] PASS = "standin".toCharArray();
    private static SSLContext context;

    private SelfSigned() {}

    /** The TLS context of the box's servers; every call gives the same certificate. */
    public static synchronized SSLContext sslContext() throws Exception {
        if (context != null) return context;
        File dir = Files.createTempDirectory("fritzbox-standin").toFile();
        File store = new File(dir, "box.p12");
        String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        Process p = new ProcessBuilder(List.of(keytool, "-genkeypair", "-alias", "box", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "3650", "-dname", "CN=localhost",
                "-ext", "SAN=dns:localhost", "-storetype", "PKCS12",
                "-keystore", store.getPath(), "-storepass", new String(PASS), "-keypass", new String(PASS)))
                .redirectErrorStream(true).start();
        byte[] out = p.getInputStream().readAllBytes();
        if (p.waitFor() != 0) throw new IllegalStateException("keytool failed: " + new String(out));
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            ks.load(in, PASS);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASS);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        store.delete();
        dir.delete();
        context = ctx;
        return ctx;
    }

    /** Drops the certificate: servers started after this get a new one (the box's certificate changed). */
    public static synchronized void renew() {
        context = null;
    }
}
