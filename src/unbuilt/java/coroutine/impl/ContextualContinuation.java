/*
 * Continuation built with an explicit completion and context; on resume it passes the result to
 * s2.a_2.A and returns it unchanged.
 */
package coroutine.impl;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

public final class ContextualContinuation extends P5.c_2 {
    public ContextualContinuation(Continuation completion, CoroutineContext _context) {
        super(completion, _context);
    }

    @Override
    public Object invokeSuspend(Object result) {
        s2.a_2.A(result);
        return result;
    }
}
