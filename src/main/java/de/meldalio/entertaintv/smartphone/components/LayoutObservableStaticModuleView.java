/*
 * StaticModuleView that reports when a layout change has settled. It calls the listener on the
 * first layout pass that reports no change, provided the pass before it did report a change. For
 * example, passes with changed values true then false fire once, while false then false fire
 * nothing.
 */
package de.meldalio.entertaintv.smartphone.components;

import android.content.Context;
import android.util.AttributeSet;

import hu.sydator.commons.widgets.modular.StaticModuleView;

public class LayoutObservableStaticModuleView extends StaticModuleView {
    private boolean hasChanged;
    private onLayoutFinishedListener onLayoutFinishedListener;

    public LayoutObservableStaticModuleView(Context context) {
        super(context);
    }

    public LayoutObservableStaticModuleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LayoutObservableStaticModuleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (hasChanged && !changed && onLayoutFinishedListener != null) {
            onLayoutFinishedListener.onLayoutFinished();
        }

        // Stores this pass's flag so the next pass can check whether it follows a changed layout.
        hasChanged = changed;
    }

    public void setOnLayoutFinishedListener(onLayoutFinishedListener onLayoutFinishedListener) {
        this.onLayoutFinishedListener = onLayoutFinishedListener;
    }

    public interface onLayoutFinishedListener {
        void onLayoutFinished();
    }
}
