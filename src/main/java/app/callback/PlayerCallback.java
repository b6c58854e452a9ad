package app.callback;

/**
 * The outcome of a check that gates playback or navigation, such as a PIN or a login: pass, or
 * fail with what the check hands back (a destination, a message, or null).
 */
public interface PlayerCallback {

    void pass();

    void fail(Object data);
}
