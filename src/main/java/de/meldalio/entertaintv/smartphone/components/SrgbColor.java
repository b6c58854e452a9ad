package de.meldalio.entertaintv.smartphone.components;

import android.graphics.Color;

/**
 * A color whose alpha can be changed on its own, as a fraction from 0 to 1; get() gives the packed
 * ARGB value.
 */
public class SrgbColor {
    private final int rgb;
    private float alpha;

    private SrgbColor(int color) {
        this.rgb = color & 0x00FFFFFF;
        this.alpha = Color.alpha(color) / 255f;
    }

    public static SrgbColor valueOf(int color) {
        return new SrgbColor(color);
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public int get() {
        return (Math.round(Math.max(0f, Math.min(1f, alpha)) * 255) << 24) | rgb;
    }
}
