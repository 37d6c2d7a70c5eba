package app.rx.internal;

import ha.p_2;

public abstract class BasicFuseableObserver<T, R> implements p_2<T>, qa.e_2<R> {

	protected final p_2<? super R> downstream;

	protected ka.b_2 upstream;

	protected qa.e_2<T> queue;

	protected boolean done;

	protected int sourceMode;

	public BasicFuseableObserver(p_2<? super R> downstream) {
		this.downstream = downstream;
	}

	@Override
	public void a() {
		// Repeated a() calls after the first are ignored.
		if (done) {
			return;
		}
		done = true;
		downstream.a();
	}

	@Override
	public void b(Throwable t) {
		// After done, the throwable goes to cb.a_2.q, so downstream sees at most one terminal
		// call.
		if (done) {
			cb.a_2.q(t);
		} else {
			done = true;
			downstream.b(t);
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
	public final void d(ka.b_2 d) {
		if (oa.b_2.o(this.upstream, d)) {
			this.upstream = d;
			// queue stays null otherwise, and clear and isEmpty dereference it unchecked.
			if (d instanceof qa.e_2) {
				this.queue = (qa.e_2<T>) d;
			}
			// downstream.d(this) runs before the afterDownstream hook.
			if (canSubscribeDownstream()) {
				downstream.d(this);
				afterDownstream();
			}
		}
	}

	protected boolean canSubscribeDownstream() {
		return true;
	}

	@Override
	public void g() {
		upstream.g();
	}

	protected final void fail(Throwable t) {
		la.a_2.b(t);
		// upstream.g() runs before b(t), and b still honours done.
		upstream.g();
		b(t);
	}

	// Mode bit 4 is not passed on to the upstream queue; 0 means no fusion.
	protected final int transitiveBoundaryFusion(int mode) {
		qa.e_2<T> qs = queue;
		if (qs != null && (mode & 4) == 0) {
			int m = qs.l(mode);
			// sourceMode keeps its previous value when the queue refuses fusion.
			if (m != 0) {
				sourceMode = m;
			}
			return m;
		}
		return 0;
	}

	@Override
	public boolean isEmpty() {
		return queue.isEmpty();
	}

	@Override
	public boolean j() {
		return upstream.j();
	}

	@Override
	public final boolean offer(R value) {
		throw new UnsupportedOperationException("Should not be called!");
	}
}
