package coroutine.impl;

import N5.d_2;
import N5.i_2;

/**
 * Uses the supplied context. invokeSuspend runs s2.a_2.A on the result and returns it.
 */
public final class ContextualContinuation extends P5.c_2 {
    public ContextualContinuation(d_2 completion, i_2 _context) {
        super(completion, _context);
    }

    @Override
    public Object invokeSuspend(Object result) {
        s2.a_2.A(result);
        return result;
    }
}
