package media.metadata;

import androidx.media3.common.Metadata;

/** An output of metadata. */
public interface MetadataOutput {

  /**
   * Called when there is metadata associated with the current playback time.
   *
   * @param metadata The metadata.
   */
  void onMetadata(Metadata metadata);
}
