package app.rx.internal;

import ha.s_2;

import java.util.concurrent.atomic.AtomicReference;

/**
 * b and c pass straight through.
 */
public final class SingleObserverWrapper<T> implements s_2<T> {

    final AtomicReference<ka.b_2> upstream;

    final s_2<? super T> downstream;

    public SingleObserverWrapper(AtomicReference<ka.b_2> upstream, s_2<? super T> downstream) {
        this.upstream = upstream;
        this.downstream = downstream;
    }

    @Override
    public void b(Throwable t) {
        downstream.b(t);
    }

    @Override
    public void c(T value) {
        downstream.c(value);
    }

    @Override
    public void d(ka.b_2 d) {
        // d is stored into the shared upstream reference via oa.b_2.e and never forwarded
        // downstream.
        oa.b_2.e(upstream, d);
    }
}
