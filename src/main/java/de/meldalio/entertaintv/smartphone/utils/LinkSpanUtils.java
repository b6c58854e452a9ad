/*
 * Copies a Spanned and swaps each URLSpan for a NoUnderlineUrlSpan with the same URL and range. An
 * optional click listener is attached to each new span. Changes are made only on the copy.
 */
package de.meldalio.entertaintv.smartphone.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;

public class LinkSpanUtils {
    public static Spanned replaceUrlSpans(final Spanned input) {
        // Passes a null listener to NoUnderlineUrlSpan.
        return replaceUrlSpansWith(input, null);
    }

    public static Spanned replaceUrlSpansWith(final Spanned input, NoUnderlineUrlSpan.LinkClickListener listener) {
        final SpannableString result = new SpannableString(input);
        // Swap every URLSpan for a NoUnderlineUrlSpan covering the same range
        for (URLSpan span : result.getSpans(0, input.length(), URLSpan.class)) {
            int start = result.getSpanStart(span);
            int end = result.getSpanEnd(span);
            result.removeSpan(span);
            result.setSpan(new NoUnderlineUrlSpan(span.getURL(), listener), start, end, 0);
        }

        return result;
    }
}
