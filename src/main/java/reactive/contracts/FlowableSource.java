/*
 * Exposes an object as a k_2 through one conversion method.
 */
package reactive.contracts;

import io.reactivex.k_2;

public interface FlowableSource<T> {

    k_2<T> asFlowable();
}
