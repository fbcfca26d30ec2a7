package coroutine.impl;

import N5.d_2;
import N5.i_2;
import N5.j_2;

/**
 * The context is always j_2.a. invokeSuspend runs s2.a_2.A on the result and returns it unchanged.
 */
public final class EmptyContinuation extends P5.a_2 {
    public EmptyContinuation(d_2 completion) {
        super(completion);
    }

    @Override
    public i_2 getContext() {
        return j_2.a;
    }

    @Override
    public Object invokeSuspend(Object result) {
        s2.a_2.A(result);
        return result;
    }
}
