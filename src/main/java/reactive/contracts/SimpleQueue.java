/*
 * Minimal queue contract of offer, poll, isEmpty and clear, whose poll may throw
 * InterruptedException or ExecutionException.
 */
package reactive.contracts;

import java.util.concurrent.ExecutionException;

public interface SimpleQueue<T> {

    boolean offer(T value);

    T poll() throws InterruptedException, ExecutionException;

    boolean isEmpty();

    void clear();

}
