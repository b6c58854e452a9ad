/*
 * Narrows SimpleQueue so that poll declares no checked exceptions for callers.
 */
package reactive.contracts;

public interface PollableQueue<T> extends SimpleQueue<T> {

    @Override
    T poll();
}
