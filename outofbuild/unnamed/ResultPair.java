/*
 * Immutable pair of a FirstResult and a SecondResult, both set once in the constructor.
 */
package unnamed;

public final class ResultPair {
    public final FirstResult first;
    public final SecondResult second;

    public ResultPair(final FirstResult first, final SecondResult second) {
        this.first = first;
        this.second = second;
    }
}
