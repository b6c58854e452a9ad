/*
 * Loads trick-play thumbnails from files stored next to a downloaded video, so they show without a
 * network connection.
 */
package de.meldalio.entertaintv.smartphone.components.player;

import android.widget.ImageView;

import de.meldalio.entertaintv.downloadmanager.Download;
import de.meldalio.entertaintv.smartphone.utils.ImageLoader;

import app.resources.ColorIds;

public class OfflineTrickPlayControllerDataSource implements TrickPlayControllerDataSource {

  private final String parentPath;

  public OfflineTrickPlayControllerDataSource(Download download) {
    parentPath = download.getFile().getAbsoluteFile().getParentFile().getAbsolutePath();
  }

  @Override
  public void loadImage(String imagePath, ImageView imageView) {

    // Keeps the part from the last slash onward, so the image is read from the download's folder
    // whatever directory the path named.
    String imageName = imagePath.substring(imagePath.lastIndexOf("/"));

    ImageLoader
        .load("file://" + parentPath + "/" + imageName)
        .placeholder(ColorIds.black)
        .into(imageView);
  }
}
