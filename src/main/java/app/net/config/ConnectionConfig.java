/*
 * Holds an immutable set of connection settings: buffer size, fragment size hint, charset, the two
 * coding error actions and message constraints. The nested builder collects the values and fills
 * in defaults in build(), and the package-private constructor stores whatever build() hands it.
 * DEFAULT is the result of building a fresh builder. clone() makes a shallow copy.
 */
package app.net.config;

import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;

import cz.msebera.android.httpclient.Consts;

public class ConnectionConfig implements Cloneable {

    /**
     * A fresh builder yields bufferSize 8192, fragmentSizeHint 8192, a null charset (no coding
     * action is set) and null message constraints.
     */
    public static final ConnectionConfig DEFAULT = new ConnectionConfigBuilder().build();

    private final int bufferSize;
    private final int fragmentSizeHint;
    private final Charset charset;
    private final CodingErrorAction malformedInputAction;
    private final CodingErrorAction unmappableInputAction;
    private final MessageConstraints messageConstraints;

    /**
     * Values are stored as given with no checks, so every default is applied in build() and not
     * here.
     */
    ConnectionConfig(
            final int bufferSize,
            final int fragmentSizeHint,
            final Charset charset,
            final CodingErrorAction malformedInputAction,
            final CodingErrorAction  unmappableInputAction,
            final MessageConstraints messageConstraints) {
        super();
        this.bufferSize = bufferSize;
        this.fragmentSizeHint = fragmentSizeHint;
        this.charset = charset;
        this.malformedInputAction = malformedInputAction;
        this.unmappableInputAction = unmappableInputAction;
        this.messageConstraints = messageConstraints;
    }

    /**
     * Object.clone copies the fields only, so the copy shares the same Charset, CodingErrorAction
     * and MessageConstraints references.
     */
    @Override
    protected ConnectionConfig clone() throws CloneNotSupportedException {
        return (ConnectionConfig) super.clone();
    }

    public int getBufferSize() {
        return this.bufferSize;
    }

    public Charset getCharset() {
        return this.charset;
    }

    public int getFragmentSizeHint() {
        return this.fragmentSizeHint;
    }

    public CodingErrorAction getMalformedInputAction() {
        return this.malformedInputAction;
    }

    public MessageConstraints getMessageConstraints() {
        return this.messageConstraints;
    }

    public CodingErrorAction getUnmappableInputAction() {
        return this.unmappableInputAction;
    }

    @Override
    public String toString() {
        return "[bufferSize=" + this.bufferSize
                + ", fragmentSizeHint=" + this.fragmentSizeHint
                + ", charset=" + this.charset
                + ", malformedInputAction=" + this.malformedInputAction
                + ", unmappableInputAction=" + this.unmappableInputAction
                + ", messageConstraints=" + this.messageConstraints
                + "]";
    }

    public static class ConnectionConfigBuilder {

        private int bufferSize;
        private int fragmentSizeHint;
        private Charset charset;
        private CodingErrorAction malformedInputAction;
        private CodingErrorAction unmappableInputAction;
        private MessageConstraints messageConstraints;

        ConnectionConfigBuilder() {
            super();
            // -1 marks the hint as unset, so build() can tell it apart from an explicit 0. A 0 is
            // kept, and any negative value falls back to the buffer size.
            this.fragmentSizeHint = -1;
        }

        public ConnectionConfig build() {
            Charset cs = this.charset;
            // A coding action needs a charset to apply to. Consts.ASCII fills in only when an
            // action is set and no charset was given.
            if (cs == null && (this.malformedInputAction != null || this.unmappableInputAction != null)) {
                cs = Consts.ASCII;
            }
            int bufSize = this.bufferSize;
            // Any non-positive size, including the unset 0, becomes 8 * 1024 = 8192.
            if (bufSize <= 0) {
                bufSize = 8 * 1024;
            }
            // This must run after bufSize is settled. With bufferSize 4096 and hint -1 the result
            // is 4096/4096, and with bufferSize 0 and hint -1 it is 8192/8192.
            int fragmentSize = this.fragmentSizeHint;
            if (fragmentSize < 0) {
                fragmentSize = bufSize;
            }
            // messageConstraints is passed through unchanged and may be null.
            return new ConnectionConfig(
                    bufSize,
                    fragmentSize,
                    cs,
                    this.malformedInputAction,
                    this.unmappableInputAction,
                    this.messageConstraints);
        }
    }
}
