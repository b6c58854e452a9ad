package com.welvotra.sdks.smartvoicekitwidgets;

/**
 * Drawables of the voice kit widgets: media buttons and the orange voice animation.
 */
public final class DrawableRes {
    public static final int animation_vocalise_orange_dark = R.drawable.animation_vocalise_orange_dark;
    public static final int animation_vocalise_orange_light = R.drawable.animation_vocalise_orange_light;
    public static final int pause = R.drawable.pause;
    public static final int play = R.drawable.play;
}
