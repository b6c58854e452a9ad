package de.meldalio.entertaintv.smartphone.components;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The floating button that jumps back to the current time; it animates in on open and out on
 * close.
 */
public class FloatingActionButton extends com.google.android.material.floatingactionbutton.FloatingActionButton {

    public FloatingActionButton(Context context) {
        super(context);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void open() {
        show();
    }

    public void close() {
        hide();
    }
}
