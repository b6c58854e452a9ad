/*
 * Combines the fused queue contract with Disposable and adds no methods.
 */
package reactive.contracts;

import io.reactivex.disposables.Disposable;

public interface FusedQueueSink<T> extends FusedQueue<T>, Disposable {
}
