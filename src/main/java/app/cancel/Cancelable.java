package app.cancel;

/** Something that can be canceled. */
public interface Cancelable {
    /**
     * Requests cancellation.
     * @return the result of the cancel request
     */
    boolean cancel();
}
