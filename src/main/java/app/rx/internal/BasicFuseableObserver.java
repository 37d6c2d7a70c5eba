package app.rx.internal;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.fuseable.QueueDisposable;
import io.reactivex.internal.fuseable.QueueFuseable;
import io.reactivex.plugins.RxJavaPlugins;

public abstract class BasicFuseableObserver<T, R> implements Observer<T>, QueueDisposable<R> {

	protected final Observer<? super R> downstream;

	protected Disposable upstream;

	protected QueueDisposable<T> queue;

	protected boolean done;

	protected int sourceMode;

	public BasicFuseableObserver(Observer<? super R> downstream) {
		this.downstream = downstream;
	}

	@Override
	public void onComplete() {
		// Repeated onComplete() calls after the first are ignored.
		if (done) {
			return;
		}
		done = true;
		downstream.onComplete();
	}

	@Override
	public void onError(Throwable t) {
		// After done, the throwable goes to RxJavaPlugins.onError, so downstream sees at most one terminal
		// call.
		if (done) {
			RxJavaPlugins.onError(t);
		} else {
			done = true;
			downstream.onError(t);
		}
	}

	protected void afterDownstream() {
		// not required by default
	}

	@Override
	public void clear() {
		queue.clear();
	}

	@SuppressWarnings("unchecked")
	@Override
	public final void onSubscribe(Disposable d) {
		if (DisposableHelper.validate(this.upstream, d)) {
			this.upstream = d;
			// queue stays null otherwise, and clear and isEmpty dereference it unchecked.
			if (d instanceof QueueDisposable) {
				this.queue = (QueueDisposable<T>) d;
			}
			// downstream.onSubscribe(this) runs before the afterDownstream hook.
			if (canSubscribeDownstream()) {
				downstream.onSubscribe(this);
				afterDownstream();
			}
		}
	}

	protected boolean canSubscribeDownstream() {
		return true;
	}

	@Override
	public void dispose() {
		upstream.dispose();
	}

	protected final void fail(Throwable t) {
		Exceptions.throwIfFatal(t);
		// upstream.dispose() runs before onError(t), and onError still honours done.
		upstream.dispose();
		onError(t);
	}

	// Mode bit 4 is not passed on to the upstream queue; 0 means no fusion.
	protected final int transitiveBoundaryFusion(int mode) {
		QueueDisposable<T> qs = queue;
		if (qs != null && (mode & QueueFuseable.BOUNDARY) == 0) {
			int m = qs.requestFusion(mode);
			// sourceMode keeps its previous value when the queue refuses fusion.
			if (m != QueueFuseable.NONE) {
				sourceMode = m;
			}
			return m;
		}
		return QueueFuseable.NONE;
	}

	@Override
	public boolean isEmpty() {
		return queue.isEmpty();
	}

	@Override
	public boolean isDisposed() {
		return upstream.isDisposed();
	}

	@Override
	public final boolean offer(R value) {
		throw new UnsupportedOperationException("Should not be called!");
	}

	@Override
	public final boolean offer(R v1, R v2) {
		throw new UnsupportedOperationException("Should not be called!");
	}
}
