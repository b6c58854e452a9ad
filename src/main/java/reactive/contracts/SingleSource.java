/*
 * Exposes an object as a q_2 through one conversion method.
 */
package reactive.contracts;

import io.reactivex.q_2;

public interface SingleSource<T> {

    q_2<T> asSingle();
}
