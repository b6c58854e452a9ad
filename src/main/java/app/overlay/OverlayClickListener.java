/*
 * Click listener that captures one overlay's views and model and forwards every click, along with
 * the clicked view, to the static Overlay.onOverlayClick. The fields are fixed at construction, so
 * each listener always forwards the same set it was built with.
 */
package app.overlay;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.model.OverlayModel;

public final class OverlayClickListener implements View.OnClickListener {

    public final RelativeLayout root;
    public final FrameLayout frame;
    public final OverlayModel model;
    public final View view;
    public final ImageView icon;
    public final ImageView closeIcon;
    public final Overlay host;

    public OverlayClickListener(Overlay host, RelativeLayout root, FrameLayout frame, OverlayModel model, View view,
                                ImageView icon, ImageView closeIcon) {
        this.host = host;
        this.root = root;
        this.frame = frame;
        this.model = model;
        this.view = view;
        this.icon = icon;
        this.closeIcon = closeIcon;
    }

    @Override
    public final void onClick(View v) {
        Overlay.onOverlayClick(host, root, frame, model, view, icon, closeIcon, v);
    }
}
