/*
 * A CompletableObserver with no user callbacks that holds its upstream Disposable in itself as an
 * AtomicReference. On any terminal signal it swaps in the DISPOSED marker, and it sends errors to
 * the global RxJava error handler. dispose and isDisposed cancel or read that same reference.
 */
package app.rx.internal;

import io.reactivex.exceptions.OnErrorNotImplementedException;

import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.CompletableObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.plugins.RxJavaPlugins;

public final class CallbackCompletableObserver
extends AtomicReference<Disposable>
implements CompletableObserver, Disposable {

	
	public CallbackCompletableObserver() {
	}

	@Override
	public void onSubscribe(Disposable d) {
		// The reference is set through DisposableHelper.setOnce.
		DisposableHelper.setOnce(this, d);
	}

	@Override
	public void onComplete() {
		// Replacing the upstream with DISPOSED makes isDisposed report true after completion
		// without calling dispose on the finished upstream.
		lazySet(DisposableHelper.DISPOSED);
	}

	@Override
	public void onError(Throwable e) {
		lazySet(DisposableHelper.DISPOSED);
		// The error is wrapped in OnErrorNotImplementedException and handed to RxJavaPlugins.onError.
		RxJavaPlugins.onError(new OnErrorNotImplementedException(e));
	}

	@Override
	public void dispose() {
		DisposableHelper.dispose(this);
	}

	@Override
	public boolean isDisposed() {
		return get() == DisposableHelper.DISPOSED;
	}
}
