/*
 * Joins text parts into one styled character sequence, where optional parts act as separators that
 * are written only between two non-empty regular texts. Parts keep the order they were added in.
 * Each call to build walks them again from the start, so the same builder can be built more than
 * once.
 */
package app.text;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import java.util.ArrayList;

public class TextBuilder {
    /**
     * Holds regular and optional parts in insertion order. build tells them apart only by whether
     * a part is an OptionalTextPart.
     */
    private ArrayList<Part> parts;

    public TextBuilder() {
        parts = new ArrayList<>();
    }

    /**
     * Null or empty text is accepted here. build later skips it without dropping a pending
     * separator.
     */
    public TextBuilder addText(CharSequence text) {
        parts.add(new TextPart(text));
        return this;
    }

    public CharSequence build() {
        // A SpannableStringBuilder is used so that spans carried by appended Spanned texts stay in
        // the result.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // The pending separator: a non-empty optional part sets it, and the next non-empty regular
        // text either writes it or drops it.
        Part optionalPart = null;
        Part last = null;
        for (int i = 0; i < parts.size(); i++) {
            Part part = parts.get(i);
            // An empty optional part leaves any pending separator in place. A non-empty one
            // replaces it.
            if (part instanceof OptionalTextPart) {
                // The latest non-empty optional part is remembered as separator
                if (!TextUtils.isEmpty(part.build())) {
                    optionalPart = part;
                }
                continue;
            }
            CharSequence text = part.build();
            // Null or empty regular texts are skipped entirely, so a separator pending before them
            // carries over: "a", ", ", "", "b" builds "a, b".
            if (!TextUtils.isEmpty(text)) {
                if (optionalPart != null) {
                    // The separator is only written between two non-empty texts
                    if (!(last instanceof OptionalTextPart) && builder.length() > 0) {
                        builder.append(optionalPart.build());
                    }
                }
                // Cleared even when nothing was written, so a separator before the first non-empty
                // text is dropped: ", " then "a" builds "a". A trailing separator with no text
                // after it is never written either.
                optionalPart = null;
                last = part;
                builder.append(text);
            }
        }
        return builder;
    }

    public TextBuilder addOptionalText(CharSequence text) {
        parts.add(new OptionalTextPart(text));
        return this;
    }

    @Override
    public String toString() {
        // Builds a fresh result on every call and returns it as a plain String without spans.
        return build().toString();
    }

    public interface Part {
        CharSequence build();
    }
}
