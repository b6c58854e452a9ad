/*
 * Combines the fused queue contract with a Reactive Streams Subscription and adds no methods.
 */
package reactive.contracts;

import org.reactivestreams.Subscription;

public interface FusedQueueSubscription<T> extends FusedQueue<T>, Subscription {
}
