package coroutine.impl;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

/**
 * The context is always EmptyCoroutineContext. invokeSuspend runs s2.a_2.A on the result and returns it unchanged.
 */
public final class EmptyContinuation extends P5.a_2 {
    public EmptyContinuation(Continuation completion) {
        super(completion);
    }

    @Override
    public CoroutineContext getContext() {
        return EmptyCoroutineContext.INSTANCE;
    }

    @Override
    public Object invokeSuspend(Object result) {
        s2.a_2.A(result);
        return result;
    }
}
