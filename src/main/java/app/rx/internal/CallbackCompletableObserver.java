package app.rx.internal;

import io.reactivex.exceptions.OnErrorNotImplementedException;

import java.util.concurrent.atomic.AtomicReference;

import ha.c_2;

public final class CallbackCompletableObserver
extends AtomicReference<ka.b_2>
implements c_2, ka.b_2 {

	
	public CallbackCompletableObserver() {
	}

	@Override
	public void d(ka.b_2 d) {
		// The reference is set through oa.b_2.l.
		oa.b_2.l(this, d);
	}

	@Override
	public void a() {
		// Completion only marks this DISPOSED; nothing is forwarded.
		lazySet(oa.b_2.DISPOSED);
	}

	@Override
	public void b(Throwable e) {
		lazySet(oa.b_2.DISPOSED);
		// The error is wrapped in OnErrorNotImplementedException and handed to cb.a_2.q.
		cb.a_2.q(new OnErrorNotImplementedException(e));
	}

	@Override
	public void g() {
		oa.b_2.a(this);
	}

	@Override
	public boolean j() {
		return get() == oa.b_2.DISPOSED;
	}
}
