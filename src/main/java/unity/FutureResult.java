/*
 * Starts a computation on the Facebook SDK executor as soon as it is built, and lets callers block
 * until it finishes.
 */
package unity;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;

import com.facebook.FacebookSdk;

public final class FutureResult<T> {
    private T result;
    private CountDownLatch latch;

    public FutureResult(Callable<T> callable) {
        latch = new CountDownLatch(1);
        FacebookSdk sdk = FacebookSdk.INSTANCE;
        FacebookSdk.getExecutor().execute(new FutureTask<Void>(() -> {
            try {
                result = callable.call();
            } finally {
                CountDownLatch currentLatch = latch;
                if (currentLatch != null) {
                    currentLatch.countDown();
                }
            }
            return null;
        }));
    }

    /**
     * Blocks until the task ends. If the wait is interrupted, the interrupt flag is set again and
     * the result, possibly still null, is returned.
     */
    public T getValue() {
        CountDownLatch currentLatch = latch;
        if (currentLatch != null) {
            try {
                currentLatch.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return result;
    }
}
