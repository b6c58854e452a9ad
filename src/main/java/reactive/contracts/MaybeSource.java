/*
 * Exposes an object as a u_2 through one conversion method.
 */
package reactive.contracts;

import io.reactivex.u_2;

public interface MaybeSource<T> {

    u_2<T> asMaybe();
}
