/*
 * Pairs a string key with an action callback and a mutable flag. Every constructor chains to the
 * two-argument one: the key-only form supplies KeyDefaults.DEFAULT_ACTION, and flagged stays false
 * unless a constructor sets it.
 */
package unnamed;

public final class AccessibilityKey {
    public final String key;
    public final kotlin.jvm.functions.c action;
    public boolean flagged;

    public AccessibilityKey(String key, kotlin.jvm.functions.c action) {
        this.key = key;
        this.action = action;
    }

    /**
     * String.valueOf lets a null key print as "AccessibilityKey: null".
     */
    public final String toString() {
        return "AccessibilityKey: ".concat(String.valueOf(this.key));
    }

    public AccessibilityKey(String key) {
        this(key, KeyDefaults.DEFAULT_ACTION);
    }

    // The int argument only selects this overload; the key is always flagged.
    public AccessibilityKey(int i, String key) {
        this(key);
        this.flagged = true;
    }

    public AccessibilityKey(String key, boolean flagged, kotlin.jvm.functions.c action) {
        this(key, action);
        this.flagged = flagged;
    }
}
