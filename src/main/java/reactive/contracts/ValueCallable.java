/*
 * A Callable whose call declares no checked exception, so callers need no try block.
 */
package reactive.contracts;

import java.util.concurrent.Callable;

public interface ValueCallable<V> extends Callable<V> {

    @Override
    V call();

}
