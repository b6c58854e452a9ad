/*
 * Receives a concurrency error's exception, and a separate notice when that state resets.
 */
package app.concurrency;

import de.meldalio.entertaintv.services.concurrency.ConcurrencyException;

public interface ConcurrencyListener {
    void onConcurrencyError(ConcurrencyException exception);
    void onConcurrencyReset();
}
