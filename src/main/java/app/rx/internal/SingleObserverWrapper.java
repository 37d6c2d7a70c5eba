package app.rx.internal;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;

import java.util.concurrent.atomic.AtomicReference;

/**
 * onError and onSuccess pass straight through.
 */
public final class SingleObserverWrapper<T> implements SingleObserver<T> {

    final AtomicReference<Disposable> upstream;

    final SingleObserver<? super T> downstream;

    public SingleObserverWrapper(AtomicReference<Disposable> upstream, SingleObserver<? super T> downstream) {
        this.upstream = upstream;
        this.downstream = downstream;
    }

    @Override
    public void onError(Throwable t) {
        downstream.onError(t);
    }

    @Override
    public void onSuccess(T value) {
        downstream.onSuccess(value);
    }

    @Override
    public void onSubscribe(Disposable d) {
        // d is stored into the shared upstream reference via DisposableHelper.replace and never forwarded
        // downstream.
        DisposableHelper.replace(upstream, d);
    }
}
