/*
 * Creates two shared defaults once at class load: a SpecFactory wrapping a TaggedFactory, and an
 * EasingSpec.
 */
package unnamed;

public abstract class ComponentDefaults {
    public static final SpecFactory defaultSpec;
    public static final EasingSpec defaultEasing;

    static {
        TaggedFactory factory = new TaggedFactory((byte) 28);
        defaultSpec = new SpecFactory(factory, (byte) 1);
        defaultEasing = new EasingSpec();
    }

}
