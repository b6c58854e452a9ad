/*
 * Describer that appends all output to an Appendable, a new StringBuilder by default, with
 * toString returning what has built up so far. The static helpers describe one object into a fresh
 * instance and return its text. IOExceptions from the Appendable are rethrown as unchecked
 * RuntimeExceptions.
 */
package text.describe;

import java.io.IOException;

public class StringDescriber extends AbstractDescriber {

    public static String describeToString(Describable o) {
        // This chain works because writeDescribable returns the same describer, whose toString
        // yields the buffered text.
        return new StringDescriber().writeDescribable(o).toString();
    }

    public static String describe(Describable o) {
        return describeToString(o);
    }

    private final Appendable output;

    public StringDescriber() {
        this(new StringBuilder());
    }

    public StringDescriber(Appendable asb) {
        output = asb;
    }

    @Override
    public String toString() {
        return output.toString();
    }

    @Override
    protected void writeChar(char c) {
        try {
            output.append(c);
        } catch (IOException e) {
            throw new RuntimeException("Could not write description", e);
        }
    }

    @Override
    protected void writeString(String s) {
        try {
            output.append(s);
        } catch (IOException e) {
            throw new RuntimeException("Could not write description", e);
        }
    }

}
