// Stand-in for the Fritz!Box (not the real router): one way the box reaches a phone app.
package standin.fritzbox;

/** A telephony side of the box stand-in (CAPI or SIP) that the console commands act on. */
public interface Line extends AutoCloseable {
    /** True while an app is connected that can take a call this way (CAPI LISTEN, SIP REGISTER). */
    boolean holdsApp();

    /** Offers an incoming call from NUMBER (with an optional NAME) to the app. */
    void ring(String number, String name);

    /** Ends the current call from the box's side. */
    void hangup();

    /** Answers the next outgoing call busy. */
    void busyNext();

    @Override
    void close();
}
