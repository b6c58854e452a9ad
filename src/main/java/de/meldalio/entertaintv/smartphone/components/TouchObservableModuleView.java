/*
 * A ModuleView that passes each touch event to one optional observer before the superclass handles
 * it, so outside code can watch touches without changing how the view responds to them.
 */
package de.meldalio.entertaintv.smartphone.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import hu.sydator.commons.widgets.modular.ModuleView;

public class TouchObservableModuleView extends ModuleView {
    public interface TouchObserver {
        void onTouchEvent(MotionEvent event);
    }

    private TouchObserver observer;

    public TouchObservableModuleView(Context context) {
        super(context);
    }

    public TouchObservableModuleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public TouchObservableModuleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The observer only watches and cannot consume the event; the return value always comes
        // from ModuleView.
        if (observer != null) {
            observer.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Only one observer is held, so a later call replaces the earlier one, and passing null stops
     * the reporting.
     */
    public void setTouchObserver(TouchObserver observer) {
        this.observer = observer;
    }
}
