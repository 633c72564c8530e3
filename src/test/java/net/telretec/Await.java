package net.telretec;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/** Runs the main looper while the app's background work (network, downloads) goes on, until a condition holds. */
public final class Await {

    private Await() {
    }

    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The value an HttpMethods call hands to its observer; its error is thrown. */
    public static <T> T result(Consumer<Observer<T>> call) throws Throwable {
        AtomicReference<Object> outcome = new AtomicReference<>();
        call.accept(new Observer<T>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(T value) {
                outcome.compareAndSet(null, new Object[]{value});
            }

            @Override
            public void onError(Throwable e) {
                outcome.compareAndSet(null, e);
            }

            @Override
            public void onComplete() {
            }
        });
        until(() -> outcome.get() != null);
        if (outcome.get() instanceof Throwable) {
            throw (Throwable) outcome.get();
        }
        @SuppressWarnings("unchecked")
        T value = (T) ((Object[]) outcome.get())[0];
        return value;
    }
}
