package de.meldalio.entertaintv.smartphone.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

import androidx.core.view.ViewCompat;

import app.core3.SessionApplication;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * What the device and its accessibility settings allow the screens (tablet layout, screen reader,
 * font scale), and the window insets and open overlays that the screens hand in.
 */
public final class DeviceFlags {

    /** Smallest screen width, in dp, below which layouts shrink their titles. */
    private static final int COMPACT_WIDTH_DP = 360;

    private static final Set<View> lockingOverlays = Collections.newSetFromMap(new WeakHashMap<>());

    private DeviceFlags() {
    }

    private static Context context() {
        return SessionApplication.getAppContext();
    }

    private static AccessibilityManager accessibilityManager() {
        return (AccessibilityManager) context().getSystemService(Context.ACCESSIBILITY_SERVICE);
    }

    public static boolean isTablet() {
        return AppUtils.isTablet();
    }

    /**
     * Tablets show overlays beside the screen, which stays usable beneath them.
     */
    public static boolean isEnabled() {
        return isTablet();
    }

    public static boolean isCompact() {
        return context().getResources().getConfiguration().smallestScreenWidthDp < COMPACT_WIDTH_DP;
    }

    public static boolean isAccessibilityEnabled() {
        AccessibilityManager manager = accessibilityManager();
        return manager != null && manager.isEnabled();
    }

    public static boolean isScreenReaderEnabled() {
        AccessibilityManager manager = accessibilityManager();
        return manager != null && manager.isEnabled() && manager.isTouchExplorationEnabled();
    }

    /**
     * Enlarged fonts get titles over several lines instead of cut ones.
     */
    public static boolean isWrapTitle() {
        Configuration configuration = context().getResources().getConfiguration();
        return configuration.fontScale > 1f;
    }

    /**
     * An endless pager can't be read through by a screen reader: lists keep their real size.
     */
    public static boolean isListSizeLimited() {
        return isScreenReaderEnabled();
    }

    /**
     * Under a screen reader the swipe gestures belong to it, not to the player's volume control.
     */
    public static boolean isVolumeControlDisabled() {
        return isScreenReaderEnabled();
    }

    /**
     * Window insets reach views on their own from Android 11 on.
     */
    public static boolean hasInsetsSupport() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    /**
     * Keeps the view above the bottom navigation and the system bars as the insets change.
     */
    public static void applyInsetsListener(View view) {
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(),
                    Math.max(insets.getSystemWindowInsetBottom(), WindowInsetsManager.getBottomNavigationHeight()));
            return insets;
        });
        ViewCompat.requestApplyInsets(view);
    }

    public static void removeInsetsListener(View view) {
        ViewCompat.setOnApplyWindowInsetsListener(view, null);
    }

    public static void applyInsets(View view) {
        ViewCompat.requestApplyInsets(view);
    }

    /**
     * Fits an overlay to the window: below the status bar and above the bottom navigation.
     */
    public static void applyTo(View overlay) {
        overlay.setPadding(overlay.getPaddingLeft(), WindowInsetsManager.getTopInset(), overlay.getPaddingRight(),
                WindowInsetsManager.getBottomNavigationHeight());
    }

    public static void hideView(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    public static void registerOverlay(View overlay) {
        applyInsetsListener(overlay);
    }

    public static void unregisterOverlay(View overlay) {
        removeInsetsListener(overlay);
    }

    /**
     * A coach-mark overlay takes the touches from when it is shown until it has faded out.
     */
    public static void onOverlayShown(View overlay) {
        lockingOverlays.add(overlay);
    }

    public static void onOverlayHiding(View overlay) {
        lockingOverlays.remove(overlay);
    }

    public static boolean isInteractionLocked() {
        return !lockingOverlays.isEmpty();
    }
}
