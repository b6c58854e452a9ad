/*
 * Resolves theme attributes through MaterialAttributes and mixes the resulting colors with
 * ColorUtils. blendViewColors chains the two steps by resolving both attributes on a view and then
 * blending them.
 */
package app.theme;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.resources.MaterialAttributes;

public class ThemeColors {
    public static int resolveAttribute(Context context, int resId, int defaultValue) {
        TypedValue typedValue = MaterialAttributes.resolve(context, resId);
        // resolve gives null when the theme lacks the attribute, and in that case defaultValue is
        // returned instead.
        return typedValue != null ? typedValue.data : defaultValue;
    }

    public static int resolveStringAttribute(Context context, int resId, String defaultValue) {
        return MaterialAttributes.resolveOrThrow(context, resId, defaultValue);
    }

    public static int resolveViewAttribute(View view, int resId) {
        // resolveOrThrow throws when the attribute is missing, whereas
        // resolveViewAttributeOrDefault falls back to a default.
        return MaterialAttributes.resolveOrThrow(view, resId);
    }

    public static int resolveViewAttributeOrDefault(View view, int resId, int defaultValue) {
        return resolveAttribute(view.getContext(), resId, defaultValue);
    }

    public static int withAlpha(int alpha, int rgb) {
        // Composites the second argument over the first, so rgb is the foreground and alpha is the
        // background color.
        return ColorUtils.compositeColors(rgb, alpha);
    }

    public static int blendColors(int from, int to, float ratio) {
        // Scales the alpha of to by ratio and composites the result over from. With an opaque to,
        // a ratio of 0.5 gives alpha round(127.5) = 128, about halfway between the two colors. A
        // ratio of 0 gives a fully transparent overlay, which leaves from unchanged.
        return withAlpha(from, ColorUtils.setAlphaComponent(to, Math.round(Color.alpha(to) * ratio)));
    }

    public static int blendViewColors(View view, int fromId, int toId, float ratio) {
        return blendColors(
                resolveViewAttribute(view, fromId),
                resolveViewAttribute(view, toId),
                ratio
        );
    }
}
