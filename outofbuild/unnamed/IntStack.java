/*
 * Growable stack of ints held in data[0, size) that doubles its array when full. Besides single
 * values it pushes groups of three or four, and sortTriples quick-sorts a range of three-int
 * records in place by first value, then second.
 */
package unnamed;

import java.util.Arrays;

public final class IntStack {
    public int size;
    public int[] data;

    public IntStack() {
        this.data = new int[10];
    }

    public IntStack(final int n) {
        this.data = new int[n];
    }

    public void push(final int n) {
        if (this.size >= this.data.length) {
            this.data = Arrays.copyOf(this.data, this.data.length * 2);
        }
        this.data[this.size++] = n;
    }

    /**
     * The stack must not be empty, because size is decremented before indexing.
     */
    public int pop() {
        return this.data[--this.size];
    }

    public int topOr(final int n) {
        return (this.size - 1 >= 0) ? this.data[this.size - 1] : n;
    }

    /**
     * Stores n + n3, n2 + n3, n3: pushTriple(5, 7, 2) appends 7, 9, 2.
     */
    public void pushTriple(final int n, final int n2, final int n3) {
        if (this.size + 3 >= this.data.length) {
            this.data = Arrays.copyOf(this.data, this.data.length * 2);
        }
        this.data[this.size] = n + n3;
        this.data[this.size + 1] = n2 + n3;
        this.data[this.size + 2] = n3;
        this.size += 3;
    }

    public void pushQuad(final int n, final int n2, final int n3, final int n4) {
        if (this.size + 4 >= this.data.length) {
            this.data = Arrays.copyOf(this.data, this.data.length * 2);
        }
        this.data[this.size] = n;
        this.data[this.size + 1] = n2;
        this.data[this.size + 2] = n3;
        this.data[this.size + 3] = n4;
        this.size += 4;
    }

    /**
     * n and n2 are the indexes of the first and last triple in the range, both inclusive, and the
     * last triple is the pivot. Triples not greater than the pivot move left, the pivot lands at
     * n3 + 3, and each side is then sorted recursively.
     */
    public void sortTriples(final int n, final int n2) {
        if (n < n2) {
            int n3 = n - 3;
            for (int i = n; i < n2; i += 3) {
                if (this.data[i] < this.data[n2] || (this.data[i] == this.data[n2] && this.data[i + 1] <= this.data[n2 + 1])) {
                    n3 += 3;
                    this.swapTriples(n3, i);
                }
            }
            this.swapTriples(n3 + 3, n2);
            this.sortTriples(n, n3);
            this.sortTriples(n3 + 6, n2);
        }
    }

    public void swapTriples(final int n, final int n2) {
        final int n3 = this.data[n];
        this.data[n] = this.data[n2];
        this.data[n2] = n3;
        final int n4 = this.data[n + 1];
        this.data[n + 1] = this.data[n2 + 1];
        this.data[n2 + 1] = n4;
        final int n5 = this.data[n + 2];
        this.data[n + 2] = this.data[n2 + 2];
        this.data[n2 + 2] = n5;
    }
}
