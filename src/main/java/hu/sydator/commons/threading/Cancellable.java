/*
 * Single-method contract for anything whose running work can be stopped.
 */
package hu.sydator.commons.threading;

@Deprecated
public interface Cancellable {
	void cancel();
}
