package app.details;

import android.graphics.Typeface;
import android.text.style.TypefaceSpan;

/**
 * Creates a {@link TypefaceSpan} from a {@link Typeface}; callers only use it on API 28 and above.
 */
public final class TypefaceSpanFactory {

    /**
     * Requires API 28; the shown caller checks SDK_INT first.
     */
    public static TypefaceSpan create(Typeface typeface) {
        return new TypefaceSpan(typeface);
    }
}
