/*
 * Turns values and self-describing objects into text through two abstract sinks, writeChar and
 * writeString, which subclasses supply. Strings and characters are quoted and escaped, and a few
 * boxed number types are bracketed with a type suffix. Arrays are walked as a bracketed,
 * comma-separated list whose items describe themselves. Every public write returns this, so calls
 * can be chained.
 */
package text.describe;

import iterators.ArrayIterable;
import iterators.IteratorIterable;

import java.util.Iterator;

public abstract class AbstractDescriber implements Describer {

    @Override
    public Describer write(String s) {
        writeString(s);
        return this;
    }

    @Override
    public Describer writeValue(Object o) {
        if(o == null)  {
            writeString("null");
        } else if(o instanceof String) {
            writeQuotedString((String) o);
        } else if(o instanceof Character) {
            writeChar('"');
            writeEscapedChar((Character) o);
            writeChar('"');
        } else if(o instanceof Short) {
            writeChar('<');
            writeString(safeToString(o));
            writeString("s>");
        } else if(o instanceof Long) {
            writeChar('<');
            writeString(safeToString(o));
            writeString("L>");
        } else if(o instanceof Float) {
            writeChar('<');
            writeString(safeToString(o));
            writeString("F>");
        } else if(o.getClass().isArray()) {
            writeIterable("[", ", ", "]", new ArrayIterable(o));
        } else {
            writeChar('<');
            writeString(safeToString(o));
            writeChar('>');
        }
        return this;
    }

    /**
     * If toString throws, falls back to the class name plus the hex hash code, the same form
     * Object's default toString uses.
     */
    private String safeToString(Object o) {
        try {
            return String.valueOf(o);
        } catch (Exception e) {
            return o.getClass().getName() + "@" + Integer.toHexString(o.hashCode());
        }
    }

    @Override
    public Describer writeDescribable(Describable o) {
        o.describeTo(this);
        return this;
    }

    protected abstract void writeChar(char c);

    protected abstract void writeString(String s);

    private void writeQuotedString(String s) {
        writeChar('"');
        for (int i = 0; i < s.length(); i++) {
            writeEscapedChar(s.charAt(i));
        }
        writeChar('"');
    }

    /**
     * Only double quote, newline, carriage return and tab get backslash escapes; every other
     * character is written unchanged.
     */
    private void writeEscapedChar(char c) {
        switch (c) {
        case '"':  writeString("\\\""); return;
        case '\n': writeString("\\n"); return;
        case '\r': writeString("\\r"); return;
        case '\t': writeString("\\t"); return;
        }
        writeChar(c);
    }

    private <T> Describer writeIterable(String startTag, String sep, String endTag, Iterator<T> items) {
        return writeList(startTag, sep, endTag, new IteratorIterable<>(items));
    }

    /**
     * A separator goes before every item except the first, so three items give [a, b, c] and none
     * give []; each item is written through writeDescribable.
     */
    private Describer writeList(String tag, String sep, String endTag, Iterator<? extends Describable> items) {
        writeString(tag);
        boolean needSep = false;
        while (items.hasNext()) {
            if(needSep) {
                writeString(sep);
            }
            writeDescribable(items.next());
            needSep = true;
        }
        writeString(endTag);
        return this;
    }
}
