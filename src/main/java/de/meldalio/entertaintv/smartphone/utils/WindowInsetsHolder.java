/*
 * Keeps the system bar and cutout insets, plus the toolbar height, in one shared instance. On
 * first access it loads the last saved insets from Settings, and it saves them back whenever they
 * are replaced.
 */
package de.meldalio.entertaintv.smartphone.utils;

import android.graphics.Rect;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;

import app.core3.SessionApplication;

import app.resources.DimenResources;

public class WindowInsetsHolder {
    private static final WindowInsetsHolder sharedInstance = new WindowInsetsHolder();

    @Nullable private Rect bounds;
    private int toolbarHeight;

    @NonNull
    public static WindowInsetsHolder getInstance() {
        // A null from Settings becomes an empty Rect in setBounds, so bounds is non-null after
        // this and the load happens only once.
        if (sharedInstance.bounds == null)
            sharedInstance.setBounds(Settings.getWindowInsets());

        return sharedInstance;
    }

    private void setBounds(@Nullable Rect bounds) {
        this.bounds = bounds != null ? bounds : new Rect();
        this.toolbarHeight = SessionApplication.getAppContext().getResources().getDimensionPixelSize(DimenResources.default_toolbar_height);
    }

    public int getBottomInset() {
        return bounds == null ? 0 : bounds.bottom;
    }

    public int getTopInset() {
        return bounds == null ? 0 : bounds.top;
    }

    /**
     * Example: a 56 px toolbar and a 24 px top inset give 80.
     */
    public int getTotalTopInset() {
        return toolbarHeight + getTopInset();
    }

    /**
     * Returns without change when bounds are already set and force is false. A null insets object
     * stores zero bounds, and whatever is stored is saved to Settings.
     */
    public void updateInsets(@Nullable WindowInsetsCompat insets, boolean force) {
        if (bounds != null && !force)
            return;

        if (insets == null) {
            bounds = new Rect();
        } else {
            // Status bars, navigation bars and the display cutout are combined, so each side holds
            // the largest of the three values.
            Insets systemInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars() | WindowInsetsCompat.Type.navigationBars() | WindowInsetsCompat.Type.displayCutout());
            bounds = new Rect(systemInsets.left, systemInsets.top, systemInsets.right, systemInsets.bottom);
        }

        toolbarHeight = SessionApplication.getAppContext().getResources().getDimensionPixelSize(DimenResources.default_toolbar_height);

        Settings.setWindowInsets(bounds);
    }
}
