package app.callback;

/**
 * The outcome of a PIN check: pass when the PIN was right, fail otherwise (data may say why, or be
 * null).
 */
public interface PlayerCallback {

    void pass();

    void fail(Object data);
}
