/*
 * Creates one shared Config, wrapping an IndexedCallback built with 9, and one shared Provider
 * during class initialization.
 */
package unnamed;

public abstract class Constants {
    public static final Config defaultConfig;
    public static final Provider defaultProvider;
    static {
        final IndexedCallback callback = new IndexedCallback((byte)9);
        defaultConfig = new Config(callback);
        defaultProvider = new Provider();
    }
}
