/*
 * Base for controllers whose round buttons share one size. setCircleButtonSize makes every view
 * from getResizableButtons a square of the given pixels, padded so that a centred 24dp area
 * remains; the padding never goes below zero.
 */
package de.meldalio.entertaintv.smartphone.components.remote;

import android.view.View;
import android.view.ViewGroup;

import de.meldalio.entertaintv.smartphone.utils.AppUtils;

abstract public class CircleRemoteButtonController extends RemoteButtonController {

    public void setCircleButtonSize(float size) {
        int padding = Math.max(0, (int) ((size - AppUtils.dpToPx(24)) / 2f));

        for (View v : getResizableButtons()) {
            setCircleButtonSize(v, size, padding);
        }
    }

    protected abstract View[] getResizableButtons();

    protected void setCircleButtonSize(View view, float size, int padding) {
        ViewGroup.LayoutParams params = view.getLayoutParams();

        // Width and height get the same truncated value, so each button stays square.
        params.height = params.width = (int) size;
        view.setLayoutParams(params);

        view.setPadding(padding, padding, padding, padding);
    }
}
