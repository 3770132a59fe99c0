/*
 * One-time static setup that fixes flags at 0, calls coroutineBoundary on a new
 * ArtificialStackFrames, then derives two class-name strings, each with a fixed fallback.
 */
package unnamed;

import _COROUTINE.ArtificialStackFrames;

public abstract class CoroutineDebugInit {
    public static final int flags;

    static {
        flags = 0;
        new ArtificialStackFrames().coroutineBoundary();
        Object name;
        try {
            name = kotlin.h.b(ContinuationImplBase.class.getCanonicalName());
        }
        catch (Throwable t) {
            name = kotlin.h.b(kotlin.i.a(t));
        }
        // When kotlin.h.c returns non-null for the wrapped value, the literal fully qualified name
        // replaces it, so the cast to String below receives a String.
        if (kotlin.h.c(name) != null) {
            name = "kotlin.coroutines.jvm.internal.BaseContinuationImpl";
        }
        final String baseContinuationImplClassName = (String)name;
        Object name2;
        try {
            name2 = kotlin.h.b(CoroutineDebugInit.class.getCanonicalName());
        }
        catch (Throwable t) {
            name2 = kotlin.h.b(kotlin.i.a(t));
        }
        if (kotlin.h.c(name2) != null) {
            name2 = "kotlinx.coroutines.internal.StackTraceRecoveryKt";
        }
        final String stackTraceRecoveryClassName = (String)name2;
    }
}
