/*
 * Unit test of terminal-event handling in BasicFuseableObserver and ScalarDisposable. Each must
 * forward one terminal event at most and drop anything that follows it.
 */
package app.rx.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import io.reactivex.observers.TestObserver;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class ObserversTest {
    private final List<Throwable> undeliverable = new ArrayList<>();

    @After
    public void reset() {
        // Removes the error handler set by the test so later tests run with RxJava's default.
        RxJavaPlugins.reset();
    }

    @Test
    public void observersPassOnOneTerminalEventOnly() {
        // Errors that cannot go downstream after completion are passed to the global RxJava error
        // handler. Collecting them lets the test check that the late error went there.
        RxJavaPlugins.setErrorHandler(undeliverable::add);
        TestObserver<Integer> downstream = new TestObserver<>();
        // onNext forwards directly and the fusion methods are stubs, so what is tested is the base
        // class's terminal handling.
        BasicFuseableObserver<Integer, Integer> observer = new BasicFuseableObserver<Integer, Integer>(downstream) {
            @Override
            public void onNext(Integer value) {
                downstream.onNext(value);
            }

            @Override
            public int requestFusion(int mode) {
                return NONE;
            }

            @Override
            public Integer poll() {
                return null;
            }
        };
        // Offering two values at once is refused.
        assertThrows(UnsupportedOperationException.class, () -> observer.offer(1, 2));
        observer.onSubscribe(io.reactivex.disposables.Disposables.empty());
        observer.onNext(1);
        observer.onComplete();
        observer.onComplete();
        IllegalStateException late = new IllegalStateException("late");
        // Arrives after completion, so it must reach the plugin handler, not downstream.
        observer.onError(late);
        downstream.assertValues(1).assertComplete().assertNoErrors();
        assertEquals(List.of(late), undeliverable);

        TestObserver<String> scalarDownstream = new TestObserver<>();
        ScalarDisposable<String> scalar = new ScalarDisposable<>(scalarDownstream);
        scalar.emitItem("a");
        // Only the first item is emitted; this one and nothing else changes the downstream.
        scalar.emitItem("b");
        scalar.emitComplete();
        scalarDownstream.assertValues("a").assertComplete();
    }
}
