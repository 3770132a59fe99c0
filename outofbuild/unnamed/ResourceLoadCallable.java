/*
 * Defers one ResourceLoader.load call with a stored path, context, request items and timeout until
 * the Callable runs; kind chooses how the items are passed.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class ResourceLoadCallable implements Callable {
    public final byte kind;
    public final String path;
    public final Context context;
    public final Object items;
    public final int timeout;

    public ResourceLoadCallable(String path, Context context, Object items, int timeout, byte kind) {
        this.kind = kind;
        this.path = path;
        this.context = context;
        this.items = items;
        this.timeout = timeout;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        byte kind = this.kind;
        int timeout = this.timeout;
        Object items = this.items;
        Context context = this.context;
        String path = this.path;
        switch (kind) {
            // Kind 0 holds a single ResourceRequest, wrapped into a list; any failure propagates
            // out of call.
            case 0:
                return ResourceLoader.load(path, context, ListUtils.toList((ResourceRequest) items), timeout);
            // Other kinds hold an ArrayList; any Throwable, including a failed cast, becomes a
            // LoadResult with code -3.
            default:
                try {
                    return ResourceLoader.load(path, context, (ArrayList) items, timeout);
                } catch (Throwable error) {
                    LoadResult result = new LoadResult(-3);
                    return result;
                }
        }
    }
}
