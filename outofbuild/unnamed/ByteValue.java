/*
 * Serializable holder of an int cut to its low 8 bits, returned sign-extended by getValue (255
 * gives -1); toString defers to StringRenderer.
 */
package unnamed;

import java.io.Serializable;

public abstract class ByteValue implements IntValueSource, Serializable {
    public final byte value;

    public ByteValue(int i) {
        this.value = (byte) i;
    }

    @Override // unnamed.IntValueSource
    public final int getValue() {
        return this.value;
    }

    public final String toString() {
        RenderHolder.INSTANCE.getClass();
        return StringRenderer.render(this);
    }
}
