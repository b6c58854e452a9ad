/*
 * Tints colors by elevation. It blends a theme overlay color over the surface color by a fraction
 * that grows with the logarithm of elevation measured in density units. It applies only when
 * overlays are enabled and the color, ignoring alpha, equals the surface color. The color's
 * original alpha is kept through the blend. Values come either from theme attributes resolved
 * through a Context or straight from the second constructor.
 */
package app.elevation;

import android.content.Context;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.R;

import app.theme.ThemeColors;
import com.google.android.material.resources.MaterialAttributes;

public class ElevationOverlay {
  private final boolean enabled;
  private final int overlayColor;
  private final int accentColor;
  private final int surfaceColor;
  private final float density;

  /**
   * Returns the overlay fraction (4.5·ln(1 + elevation/density) + 2) / 100, capped at 1. With
   * density 2 and elevation 2: ln 2 ≈ 0.693, times 4.5 ≈ 3.12, plus 2 gives 5.12, so the result is
   * 0.0512. Zero or negative density or elevation gives 0.
   */
  public float calculateAlpha(float elevation) {
    if (density <= 0 || elevation <= 0) {
      return 0f;
    } else {
      float alpha = (4.5f * (float) Math.log1p(elevation / density) + 2f) / 100f;
      return Math.min(alpha, 1.0f);
    }
  }

  public int applyOverlay(int color, float elevation) {
    float alpha = calculateAlpha(elevation);
    int originOpacity = Color.alpha(color);
    int opaque = ColorUtils.setAlphaComponent(color, 255);
    int blended = ThemeColors.blendColors(opaque, overlayColor, alpha);
    // The accent step runs only when some overlay was applied and an accent color is set. A zero
    // accent, the default when the attribute is missing, skips it.
    if (alpha > 0.0F && accentColor != 0)
      blended = ThemeColors.withAlpha(blended, ColorUtils.setAlphaComponent(accentColor, shadowStep));
    return ColorUtils.setAlphaComponent(blended, originOpacity);
  }

  public int overlayIfEnabled(int color, float elevation) {
    // Colors other than the surface color come back unchanged, even when overlays are enabled.
    return (enabled && isSurfaceColor(color)) ? applyOverlay(color, elevation) : color;
  }

  public int surfaceOverlayColor(float elevation) {
    return overlayIfEnabled(surfaceColor, elevation);
  }

  private boolean isSurfaceColor(int color) {
    int opaque = ColorUtils.setAlphaComponent(color, 255);
    // Only the input's alpha is forced to 255, so this matches only when surfaceColor is stored as
    // given by the theme and its RGB agrees.
    return opaque == surfaceColor;
  }
  
  public boolean isEnabled() {
    return enabled;
  }

  public ElevationOverlay(Context context) {
    // Missing theme attributes fall back to disabled and to color 0.
    this(MaterialAttributes.resolveBoolean(context, R.attr.elevationOverlayEnabled, false),
        ThemeColors.resolveAttribute(context, R.attr.elevationOverlayColor, 0),
        ThemeColors.resolveAttribute(context, R.attr.elevationOverlayAccentColor, 0),
        ThemeColors.resolveAttribute(context, R.attr.colorSurface, 0),
        context.getResources().getDisplayMetrics().density);
  }

  public ElevationOverlay(boolean enabled, int overlayColor, int accentColor, int surfaceColor, float density) {
    super();
    this.enabled = enabled;
    this.overlayColor = overlayColor;
    this.accentColor = accentColor;
    this.surfaceColor = surfaceColor;
    this.density = density;
  }

  /**
   * Alpha applied to the accent color: 255.0 / 50 truncated to 5.
   */
  private static final int shadowStep = (int) (255.0/50);
}
