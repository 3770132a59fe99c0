// Stand-in for the Fritz!Box (not the real router): starts its TR-064, CAPI and SIP sides on this machine
// and takes console commands (ring, hangup, busy, quit) that play the box's side of a call.
package standin.fritzbox;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/** The box stand-in as a program (main) and, for tests, in process (start, command, close). */
public final class FritzBox implements AutoCloseable {

    /** What the box is started with; the ports are the box's own. */
    public static final class Options {
        public String user;
        public String password;
        /** SIP login; null: the box's user and password. */
        public String sipUser;
        public String sipPassword;
        public Path callList;
        public List<Path> phonebooks = new ArrayList<>();
        public int tr064Port = 49443;
        public int capiPort = 5031;
        public int sipPort = 5060;
        public int sipTlsPort = 5061;
    }

    private final List<AutoCloseable> services = new ArrayList<>();
    private final Line sip;
    private final Line capi;

    private FritzBox(Options o) throws Exception {
        try {
            services.add(new Tr064Service(o.tr064Port, o.user, o.password, o.callList, o.phonebooks));
            capi = new CapiService(o.capiPort);
            services.add(capi);
            sip = new SipService(o.sipPort, o.sipTlsPort,
                    o.sipUser != null ? o.sipUser : o.user, o.sipPassword != null ? o.sipPassword : o.password);
            services.add(sip);
        } catch (Exception e) {
            close();
            throw e;
        }
    }

    public static FritzBox start(Options options) throws Exception {
        return new FritzBox(options);
    }

    /** Runs one console command and returns the line that tells what it did. */
    public String command(String line) {
        String[] words = line.trim().split("\\s+", 3);
        switch (words[0]) {
            case "ring" -> {
                if (words.length < 2) return "usage: ring NUMBER [NAME]";
                String name = words.length > 2 ? words[2] : "";
                Line to = sip.holdsApp() ? sip : capi.holdsApp() ? capi : null;
                if (to == null) return "no app registered or listening: nothing rings";
                to.ring(words[1], name);
                return "ringing " + words[1] + (name.isEmpty() ? "" : " (" + name + ")") + " over " + (to == sip ? "SIP" : "CAPI");
            }
            case "hangup" -> {
                sip.hangup();
                capi.hangup();
                return "hung up";
            }
            case "busy" -> {
                sip.busyNext();
                capi.busyNext();
                return "next call answered busy";
            }
            case "quit" -> {
                close();
                return "stopped";
            }
            default -> {
                return "unknown command: " + line.trim() + " (ring NUMBER [NAME], hangup, busy, quit)";
            }
        }
    }

    @Override
    public void close() {
        for (AutoCloseable s : services) {
            try {
                s.close();
            } catch (Exception ignored) {
                // closing the others matters more
            }
        }
        services.clear();
    }

    /** Arguments: --user U --password P --calls FILE --phonebook FILE [--phonebook FILE …]
     *  [--sip-user U] [--sip-password P] [--tr064-port N] [--capi-port N] [--sip-port N] [--sip-tls-port N] */
    public static void main(String[] args) throws Exception {
        Options o = new Options();
        for (int i = 0; i + 1 < args.length; i += 2) {
            String v = args[i + 1];
            switch (args[i]) {
                case "--user" -> o.user = v;
                case "--password" -> o.password = v;
                case "--sip-user" -> o.sipUser = v;
                case "--sip-password" -> o.sipPassword = v;
                case "--calls" -> o.callList = Path.of(v);
                case "--phonebook" -> o.phonebooks.add(Path.of(v));
                case "--tr064-port" -> o.tr064Port = Integer.parseInt(v);
                case "--capi-port" -> o.capiPort = Integer.parseInt(v);
                case "--sip-port" -> o.sipPort = Integer.parseInt(v);
                case "--sip-tls-port" -> o.sipTlsPort = Integer.parseInt(v);
                default -> throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        if (args.length % 2 != 0 || o.user == null || o.password == null || o.callList == null || o.phonebooks.isEmpty()) {
            System.err.println("usage: --user U --password P --calls FILE --phonebook FILE [--phonebook FILE ...]"
                    + " [--sip-user U] [--sip-password P] [--tr064-port 49443] [--capi-port 5031]"
                    + " [--sip-port 5060] [--sip-tls-port 5061]");
            System.exit(2);
        }
        FritzBox box = start(o);
        System.out.println("box stand-in: TR-064 https://localhost:" + o.tr064Port + ", CAPI " + o.capiPort
                + ", SIP " + o.sipPort + " (TLS " + o.sipTlsPort + "); commands: ring NUMBER [NAME], hangup, busy, quit");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            if (line.isBlank()) continue;
            System.out.println(box.command(line));
            if (line.trim().equals("quit")) break;
        }
        box.close();
        System.exit(0);
    }
}
