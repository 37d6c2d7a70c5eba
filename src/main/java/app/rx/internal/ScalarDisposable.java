package app.rx.internal;

import io.reactivex.Observer;
import io.reactivex.internal.fuseable.QueueFuseable;
import io.reactivex.internal.observers.BasicIntQueueDisposable;
import io.reactivex.plugins.RxJavaPlugins;

/*
 * State values: 2 terminated, 4 disposed, 8 fusion requested,
 * 16 value ready for poll, 32 value consumed or cleared.
 */
public class ScalarDisposable<T> extends BasicIntQueueDisposable<T> {

	protected final Observer<? super T> downstream;

	protected T value;

	public ScalarDisposable(Observer<? super T> actual) {
		this.downstream = actual;
	}

	@Override
	public final void clear() {
		lazySet(32);
		value = null;
	}

	/**
	 * Completes the downstream unless already terminated, disposed or holding a value.
	 */
	public final void emitComplete() {
		int s = get();
		// 0x36 is 2|4|16|32, so only state 0 or 8 gets past this check.
		if ((s & 0x36) != 0) {
			return;
		}
		lazySet(2);
		downstream.onComplete();
	}

	@Override
	public void dispose() {
		set(4);
		value = null;
	}

	/**
	 * Tries to emit a value and a complete event if possible.
	 * @param value the value to emit
	 */
	public final void emitItem(T value) {
		int s = get();
		if ((s & 0x36) != 0) {
			return;
		}
		Observer<? super T> a = downstream;
		// In state 8 the value is parked for poll and onNext(null) only signals it.
		if (s == 8) {
			this.value = value;
			lazySet(16);
			a.onNext(null);
		} else {
			lazySet(2);
			a.onNext(value);
		}

		// Skips onComplete() only if the state became exactly 4 during onNext.
		if (get() != 4) {
			a.onComplete();
		}
	}

	/**
	 * Tries to emit the throwable unless already terminated, disposed or holding a value.
	 * @param t the throwable to emit
	 */
	public final void emitError(Throwable t) {
		int s = get();
		if ((s & 0x36) != 0) {
			RxJavaPlugins.onError(t);
			return;
		}
		lazySet(2);
		downstream.onError(t);
	}

	@Override
	public final boolean isEmpty() {
		// True unless a value is waiting in state 16.
		return get() != 16;
	}

	@Override
	public final boolean isDisposed() {
		return get() == 4;
	}

	@Override
	public final int requestFusion(int requestedMode) {
		// Only mode 2 is granted, and the grant moves the state to 8.
		if ((requestedMode & QueueFuseable.ASYNC) != 0) {
			lazySet(8);
			return QueueFuseable.ASYNC;
		}
		return QueueFuseable.NONE;
	}

	@Override
	public final T poll() throws Exception {
		if (get() == 16) {
			T v = value;
			value = null;
			lazySet(32);
			return v;
		}
		return null;
	}
}
