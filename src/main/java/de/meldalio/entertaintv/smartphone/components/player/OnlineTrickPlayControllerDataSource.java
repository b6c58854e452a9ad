/*
 * Loads trick-play thumbnails straight from their URL, showing black until each image arrives.
 */
package de.meldalio.entertaintv.smartphone.components.player;

import android.widget.ImageView;

import de.meldalio.entertaintv.smartphone.utils.ImageLoader;

import app.resources.ColorIds;

public class OnlineTrickPlayControllerDataSource implements TrickPlayControllerDataSource {

  public OnlineTrickPlayControllerDataSource() {

  }

  @Override
  public void loadImage(String imageUrl, ImageView imageView) {
    ImageLoader
        .load(imageUrl)
        .placeholder(ColorIds.black)
        .into(imageView);
  }
}
