/*
 * Loads the image at a URL into a view for trick-play previews.
 */
package de.meldalio.entertaintv.smartphone.components.player;

import android.widget.ImageView;

public interface TrickPlayControllerDataSource {
    void loadImage(String url, ImageView target);
}
