/*
 * Holds two immutable limits, the maximum line length and the maximum header count, created only
 * through the nested builder. DEFAULT comes from a fresh builder, so both of its limits are -1.
 * clone() is a shallow Object.clone copy.
 */
package app.net.config;

public class MessageConstraints implements Cloneable {

    public static final MessageConstraints DEFAULT = (new MessageConstraintsBuilder()).build();

    private final int maxLineLength;
    private final int maxHeaderCount;

    MessageConstraints(final int maxLineLength, final int maxHeaderCount) {
        super();
        this.maxLineLength = maxLineLength;
        this.maxHeaderCount = maxHeaderCount;
    }

    @Override
    protected MessageConstraints clone() throws CloneNotSupportedException {
        return (MessageConstraints) super.clone();
    }

    public int getMaxHeaderCount() {
        return this.maxHeaderCount;
    }

    public int getMaxLineLength() {
        return this.maxLineLength;
    }

    @Override
    public String toString() {
        return "[maxLineLength=" + this.maxLineLength
                + ", maxHeaderCount=" + this.maxHeaderCount
                + "]";
    }

    public static class MessageConstraintsBuilder {

        private int maxLineLength;
        private int maxHeaderCount;

        MessageConstraintsBuilder() {
            super();
            // Both limits start at -1, and build() passes them on without any substitution.
            this.maxLineLength = -1;
            this.maxHeaderCount = -1;
        }

        public MessageConstraints build() {
            return new MessageConstraints(this.maxLineLength, this.maxHeaderCount);
        }

    }

}
