/*
 * View and context helpers for finding the hosting Activity, testing for right-to-left layout, and
 * tinting the platform overscroll drawables.
 */
package app.core3;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;

public class ViewUtils {

    /**
     * Unwraps ContextWrapper layers through getBaseContext until an Activity appears. Returns null
     * for a null context or when the chain ends at a context that is not a wrapper.
     */
    public static Activity findActivity(Context context) {
        Context ctx = context;
        while (ctx != null && !(ctx instanceof Activity)) {
            if (ctx instanceof ContextWrapper) {
                ctx = ((ContextWrapper) ctx).getBaseContext();
            } else {
                ctx = null;
            }
        }
        return ctx != null ? (Activity) ctx : null;
    }

    public static boolean isRtl(View view) {
        return view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }


    /**
     * Looks the platform drawables up by name and tints them with SRC_IN. A missing resource or
     * any other failure is ignored and leaves the colors unchanged.
     */
    public static void setOverscrollColor(Context context, int color) {
        try {
            int edgeId = context.getResources().getIdentifier("overscroll_edge", "drawable", "android");
            int glowId = context.getResources().getIdentifier("overscroll_glow", "drawable", "android");
            Drawable edge = context.getResources().getDrawable(edgeId);
            Drawable glow = context.getResources().getDrawable(glowId);
            edge.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            glow.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        } catch (Exception e) {}
    }

}
