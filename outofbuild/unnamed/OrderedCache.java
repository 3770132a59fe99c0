/*
 * Holds one public LinkedHashMap, whose iteration follows insertion order.
 */
package unnamed;

import java.util.LinkedHashMap;

public final class OrderedCache {
    public final LinkedHashMap entries;
    public OrderedCache(){
        this.entries = new LinkedHashMap<>();
    }
}
