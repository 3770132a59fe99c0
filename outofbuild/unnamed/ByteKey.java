/*
 * Element transform keyed by one byte: each transform call ignores its input and returns a new
 * ByteElement holding that byte.
 */
package unnamed;

public final class ByteKey implements ElementTransform {
    public final byte value;

    public ByteKey(int i) {
        // The cast keeps only the low 8 bits, so 200 is stored as -56.
        this.value = (byte) i;
    }

    @Override // unnamed.ElementTransform
    public final ResultElement transform(SourceElement originalElement) {
        return new ByteElement(this.value);
    }

    public final boolean equals(Object obj) {
        return (obj instanceof ByteKey) && ((ByteKey) obj).value == this.value;
    }

    public final int hashCode() {
        return this.value;
    }
}
