/*
 * Joins a collection's items into one text, turning each item into a CharSequence through a
 * Consumer and passing the separator to TextBuilder after each item.
 */
package de.meldalio.entertaintv.services.util;

import app.text.TextBuilder;

import java.util.Collection;

public class Joiner {

    public static <T> String join(Collection<T> collection, String separator, Consumer<T> consumer) {
        // Appending an empty string converts the built CharSequence into a String.
        return joinSequence(collection, separator, consumer) + "";
    }

    public static <T> CharSequence joinSequence(Collection<T> collection, CharSequence separator, Consumer<T> consumer) {
        // Empty input returns an empty string without building anything.
        if (ServiceTools.isEmpty(collection)) {
            return "";
        }
        TextBuilder out = new TextBuilder();
        for (T t : collection) {
            out.addText(consumer.getText(t));
            out.addOptionalText(separator);
        }
        return out.build();
    }

    public static String join(Collection<String> collection, String separator) {
        // The identity consumer passes each string through unchanged.
        return joinSequence(collection, separator, it -> it) + "";
    }

    public interface Consumer<T> {
        CharSequence getText(T item);
    }
}
