/*
 * Binds the four touchpad arrow views and the OK view to their remote key codes and content
 * descriptions through the inherited initButton. It also lets the layout code set the width of the
 * ring drawn around them.
 */
package de.meldalio.entertaintv.smartphone.components.remote;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.core3.SessionApplication;

import de.meldalio.entertaintv.smartphone.model.RemoteKeyCode;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;

import app.resources.ColorIds;
import app.resources.StringResources;
import app.resources.ViewIds;

public class TouchpadController extends RemoteButtonController {

    private View layoutContainer;
    private View viewLeftArrow;
    private View viewUpArrow;
    private View viewDownArrow;
    private View viewRightArrow;
    private View viewOk;

    public TouchpadController(View rootView) {
        layoutContainer = rootView.findViewById(ViewIds.layoutTouchpad);
        viewLeftArrow = rootView.findViewById(ViewIds.imageViewArrowLeft);
        viewUpArrow = rootView.findViewById(ViewIds.imageViewArrowUp);
        viewRightArrow = rootView.findViewById(ViewIds.imageViewArrowRight);
        viewDownArrow = rootView.findViewById(ViewIds.imageViewArrowDown);
        viewOk = rootView.findViewById(ViewIds.textViewOk);

        initButton(viewLeftArrow, RemoteKeyCode.LEFT_KEY, StringResources.cd_remote_left);
        initButton(viewUpArrow, RemoteKeyCode.UP_KEY, StringResources.cd_remote_up);
        initButton(viewRightArrow, RemoteKeyCode.RIGHT_KEY, StringResources.cd_remote_right);
        initButton(viewDownArrow, RemoteKeyCode.DOWN_KEY, StringResources.cd_remote_down);
        initButton(viewOk, RemoteKeyCode.OK_KEY, StringResources.cd_remote_ok);
    }

    /**
     * The ring is drawn as a stroke only when the container background is a GradientDrawable. The
     * arrows are inset by the same width either way, so they sit inside the ring, while the OK
     * view keeps its margins.
     */
    public void setRingWidth(int width) {
        Drawable background = layoutContainer.getBackground();
        if (background instanceof GradientDrawable) {
            GradientDrawable d = (GradientDrawable) background;
            // The stroke color is resolved from the application context, not from the view's
            // context.
            d.setStroke(width, ContextCompat.getColor(SessionApplication.getAppContext(), ColorIds.white10));
        }

        AppUtils.setMargins(viewLeftArrow, width);
        AppUtils.setMargins(viewRightArrow, width);
        AppUtils.setMargins(viewUpArrow, width);
        AppUtils.setMargins(viewDownArrow, width);
    }
}
