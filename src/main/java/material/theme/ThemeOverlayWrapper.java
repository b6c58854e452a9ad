/*
 * Wraps a view's context in its materialThemeOverlay theme, read from the view attributes or its
 * default style, and then reapplies the theme set on the view itself. wrapContext returns the
 * given context unchanged when no overlay is set or the context is already a ContextThemeWrapper
 * on that overlay, so repeated wrapping is skipped.
 */
package material.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.R;

public class ThemeOverlayWrapper {
    private static final int[] themeAttrs = {
            android.R.attr.theme,
            R.attr.theme
    };
    private static final int[] overlayAttrs = {
            R.attr.materialThemeOverlay
    };

    private static int getAppThemeResId(Context context, AttributeSet attributeSet) {
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, themeAttrs);
        int returnValue = typedArray.getResourceId(0, 0);
        //If android:theme isn't defined then fallback on theme
        if (returnValue == 0) {
            returnValue = typedArray.getResourceId(1, 0);
        }
        typedArray.recycle();
        return returnValue;
    }

    private static int getOverlayThemeResId(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, overlayAttrs, defStyleAttr, defStyleRes);
        int returnValue = typedArray.getResourceId(0, 0);
        typedArray.recycle();
        return returnValue;
    }

    public static Context wrapContext(final Context context, final AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        int materialThemeOverlayId = getOverlayThemeResId(context, attributeSet, defStyleAttr, defStyleRes);
        // Comparing the wrapper's theme id to the overlay id stops a context already wrapped by a
        // parent view from being wrapped again.
        final boolean isAlreadyWrapped = context instanceof ContextThemeWrapper && ((ContextThemeWrapper) context).getThemeResId() == materialThemeOverlayId;

        if (materialThemeOverlayId != 0 && !isAlreadyWrapped) {
            Context wrappedContext = new ContextThemeWrapper(context, materialThemeOverlayId);
            int appThemeId = getAppThemeResId(context, attributeSet);
            if (appThemeId != 0) {
                // Applied with force true after the overlay so attributes from the view's own
                // android:theme or theme take precedence over the overlay's.
                wrappedContext.getTheme().applyStyle(appThemeId, true);
            }
            return wrappedContext;
        } else {
            return context;
        }
    }
}
