/*
 * Holds an immutable set of socket options, created through the package-private nested builder.
 * The builder passes its fields straight to the constructor, with no validation or substitution.
 * DEFAULT is a freshly built instance. clone() is a shallow Object.clone copy.
 */
package app.net.config;

public class SocketConfig implements Cloneable {

    /**
     * A fresh builder gives soTimeout 0, soReuseAddress false, soLinger -1, soKeepAlive false,
     * tcpNoDelay true, and 0 for both buffer sizes and backlogSize.
     */
    public static final SocketConfig DEFAULT = new SocketConfigBuilder().build();

    private final int soTimeout;
    private final boolean soReuseAddress;
    private final int soLinger;
    private final boolean soKeepAlive;
    private final boolean tcpNoDelay;
    private final int sndBufSize;
    private final int rcvBufSize;
    private final int backlogSize;

    /**
     * All values are stored exactly as the builder supplies them. Nothing here checks ranges or
     * signs.
     */
    SocketConfig(
            final int soTimeout,
            final boolean soReuseAddress,
            final int soLinger,
            final boolean soKeepAlive,
            final boolean tcpNoDelay,
            final int sndBufSize,
            final int rcvBufSize,
            final int backlogSize) {
        super();
        this.soTimeout = soTimeout;
        this.soReuseAddress = soReuseAddress;
        this.soLinger = soLinger;
        this.soKeepAlive = soKeepAlive;
        this.tcpNoDelay = tcpNoDelay;
        this.sndBufSize = sndBufSize;
        this.rcvBufSize = rcvBufSize;
        this.backlogSize = backlogSize;
    }

    /**
     * The fields are primitives, so the copy is fully independent of the original.
     */
    @Override
    protected SocketConfig clone() throws CloneNotSupportedException {
        return (SocketConfig) super.clone();
    }

    public int getRcvBufSize() {
        return this.rcvBufSize;
    }

    public int getSndBufSize() {
        return this.sndBufSize;
    }

    public int getSoLinger() {
        return this.soLinger;
    }

    public int getSoTimeout() {
        return this.soTimeout;
    }

    public boolean isSoKeepAlive() {
        return this.soKeepAlive;
    }

    public boolean isSoReuseAddress() {
        return this.soReuseAddress;
    }

    public boolean isTcpNoDelay() {
        return this.tcpNoDelay;
    }

    @Override
    public String toString() {
        return "[soTimeout=" + this.soTimeout
                + ", soReuseAddress=" + this.soReuseAddress
                + ", soLinger=" + this.soLinger
                + ", soKeepAlive=" + this.soKeepAlive
                + ", tcpNoDelay=" + this.tcpNoDelay
                + ", sndBufSize=" + this.sndBufSize
                + ", rcvBufSize=" + this.rcvBufSize
                + ", backlogSize=" + this.backlogSize
                + "]";
    }

    public static class SocketConfigBuilder {

        private int soTimeout;
        private boolean soReuseAddress;
        private int soLinger;
        private boolean soKeepAlive;
        private boolean tcpNoDelay;
        private int sndBufSize;
        private int rcvBufSize;
        private int backlogSize;

        SocketConfigBuilder() {
            super();
            // Only these two fields differ from Java's zero and false defaults: soLinger starts at
            // -1 and tcpNoDelay starts at true.
            this.soLinger = -1;
            this.tcpNoDelay = true;
        }

        /**
         * Unlike ConnectionConfigBuilder.build(), no value is replaced when it is zero or
         * negative. Each field is copied as it stands.
         */
        public SocketConfig build() {
            return new SocketConfig(
                    this.soTimeout,
                    this.soReuseAddress,
                    this.soLinger,
                    this.soKeepAlive,
                    this.tcpNoDelay,
                    this.sndBufSize,
                    this.rcvBufSize,
                    this.backlogSize);
        }
    }

}
