/*
 * Adds a test predicate on values to the o_2 contract.
 */
package reactive.contracts;

import io.reactivex.o_2;

public interface FilterSource<T> extends o_2<T> {

    boolean test(T value);
}
