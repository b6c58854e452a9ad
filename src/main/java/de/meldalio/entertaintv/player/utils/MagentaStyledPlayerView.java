/*
 * Extends the media3 player view with two overlay views inflated from the same layout but not
 * attached at construction. The add and remove methods attach or detach each overlay as a direct
 * child and return this for chaining. The primary methods check the overlay's parent, the
 * secondary ones its window attachment.
 */
package de.meldalio.entertaintv.player.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.media3.ui.PlayerView;

import blackout.BlackoutState;

import resources.R;

public class MagentaStyledPlayerView extends PlayerView {
    protected View primaryBlackout;
    protected View secondaryBlackout;

    public MagentaStyledPlayerView(Context context) {
        this(context, null);
    }

    public MagentaStyledPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MagentaStyledPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // attachToRoot is false, so the overlays get layout params from this view but stay
        // detached until an add method runs.
        primaryBlackout = LayoutInflater.from(context).inflate(R.layout.view_blackout, this, false);
        secondaryBlackout = LayoutInflater.from(context).inflate(R.layout.view_blackout, this, false);
    }

    /**
     * Reports window attachment, which is false while this view is off screen even if the overlay
     * is already its child.
     */
    public boolean isPrimaryBlackoutAttached() {
        return primaryBlackout != null && primaryBlackout.isAttachedToWindow();
    }

    public boolean isSecondaryBlackoutAttached() {
        return secondaryBlackout != null && secondaryBlackout.isAttachedToWindow();
    }

    public MagentaStyledPlayerView removePrimaryBlackout(){
        if(primaryBlackout != null && primaryBlackout.getParent() == this) removeView(primaryBlackout);
        return this;
    }

    public MagentaStyledPlayerView removeSecondaryBlackout() {
        if (secondaryBlackout != null && secondaryBlackout.isAttachedToWindow()) removeView(secondaryBlackout);
        return this;
    }

    public MagentaStyledPlayerView addPrimaryBlackout() {
        if (primaryBlackout != null && primaryBlackout.getParent() == null) addView(primaryBlackout);
        return this;
    }

    public MagentaStyledPlayerView setBlackoutEnabled(boolean enabled) {
        // Writes a static flag, so it applies to every player view, not just this one.
        BlackoutState.enabled = enabled;
        return this;
    }

    public MagentaStyledPlayerView addSecondaryBlackout() {
        if (secondaryBlackout != null && !secondaryBlackout.isAttachedToWindow()) addView(secondaryBlackout);
        return this;
    }

}
