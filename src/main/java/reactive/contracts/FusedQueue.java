/*
 * Adds requestFusion, which takes a requested int mode and returns an int, to SimpleQueue.
 */
package reactive.contracts;

public interface FusedQueue<T> extends SimpleQueue<T> {

    int requestFusion(int requestedMode);
}
