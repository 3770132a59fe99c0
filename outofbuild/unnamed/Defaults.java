/*
 * Holds one shared ByteConfig built from ByteParam 22 and byte 0.
 */
package unnamed;

public abstract class Defaults {
    public static final ByteConfig DEFAULT_CONFIG = new ByteConfig(
            new ByteParam((byte) 22),
            (byte) 0
            );
}
