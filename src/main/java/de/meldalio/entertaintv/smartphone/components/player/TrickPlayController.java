/*
 * Shows a thumbnail preview and a time label above a seek bar while the user seeks. Assets are
 * sorted by their HH:MM:SS timestamp into a map and a parallel list. onSeek picks the asset at or
 * before the seek position and loads its image through the current data source (online by default,
 * offline after setDownload), but only when the URL changes. It then positions the preview over
 * the thumb.
 */
package de.meldalio.entertaintv.smartphone.components.player;

import app.util.ListUtils;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.resources.ViewIds;

import de.meldalio.entertaintv.downloadmanager.Download;
import de.meldalio.entertaintv.services.model.vodas.preview.TrickPlayAsset;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.ImageUrlBuilder;

import logging.Logger;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Pattern;

public class TrickPlayController {

    private static final String TAG = "TrickPlayController";
    private static final String PATTERN_TIME = "^[0-9][0-9]:[0-5][0-9]:[0-5][0-9]$";

    private TrickPlayControllerDataSource dataSource;

    private ImageView previewImage;
    private TextView previewTextView;
    private View previewContainer;
    private PlayerController.TranslationSource translationSource;
    private HashMap<Long, TrickPlayAsset> trickPlayAssetMap;
    private List<Long> timestamps;
    /**
     * URL last handed to the data source, so repeated seeks within one thumbnail do not reload it.
     */
    private String lastImageUrl;
    /**
     * Largest x for the time label inside the container, recomputed on each positioning.
     */
    private int textPosMax;

    public TrickPlayController(PlayerController controller) {
        this.translationSource = controller.translationSource;
        this.previewImage = controller.findViewById(ViewIds.previewImage);
        this.previewTextView = controller.findViewById(ViewIds.previewTextView);
        this.previewContainer = controller.findViewById(ViewIds.previewContainer);
        this.dataSource = new OnlineTrickPlayControllerDataSource();
    }

    public void hide() {
        previewContainer.setVisibility(View.INVISIBLE);
    }

    public void onSeek(SeekBar seekBar, long progress) {
        Logger.v(TAG, "onSeekTrick(%d)", progress);
        previewTextView.setText(translationSource.getStringForTime(progress));

        TrickPlayAsset currentImage = findImageUrl(progress);
        if (currentImage != null && !TextUtils.isEmpty(currentImage.getImageSource())) {
            String imageSource = ImageUrlBuilder.buildViewImageUrl(currentImage.getImageSource(), previewImage);
            if (!imageSource.equals(lastImageUrl)) {
                previewImage.setVisibility(View.VISIBLE);
                lastImageUrl = imageSource;
                dataSource.loadImage(imageSource, previewImage);
            }
        } else {
            // A missing asset or empty image source hides the image but keeps the time label.
            previewImage.setVisibility(View.INVISIBLE);
        }

        previewContainer.setVisibility(View.VISIBLE);
        setPreviewPosition(seekBar);
    }

    public void setDownload(Download download) {
        dataSource = new OfflineTrickPlayControllerDataSource(download);
    }

    public void setTrickPlayAssets(List<TrickPlayAsset> trickPlayAssets) {
        this.trickPlayAssetMap = new LinkedHashMap<>();
        this.timestamps = new ArrayList<>();

        if (trickPlayAssets != null) {
            // The caller's list is sorted in place. Timestamps that fail the pattern count as 0,
            // and equal timestamps leave one map entry (the last) but repeat in the list.
            trickPlayAssets.sort(Comparator.comparingLong(asset -> parseTime(asset.getTimestamp())));

            for (TrickPlayAsset trickPlayAsset : trickPlayAssets) {
                Long timestamp = parseTime(trickPlayAsset.getTimestamp());
                trickPlayAssetMap.put(timestamp, trickPlayAsset);
                timestamps.add(timestamp);
            }
        }
    }

    private long parseTime(String time) {
        // Hours accept 00 to 99, minutes and seconds 00 to 59. Example: "01:02:03" gives 3,000 +
        // 120,000 + 3,600,000 = 3,723,000 ms.
        if (TextUtils.isEmpty(time) || !Pattern.matches(PATTERN_TIME, time)) {
            return 0;
        }

        String[] parts = time.split(":");
        if (parts.length == 3) {
            return Long.parseLong(parts[2]) * 1000
                    + Long.parseLong(parts[1]) * 60 * 1000
                    + Long.parseLong(parts[0]) * 60 * 60 * 1000;
        }

        return 0;
    }

    private TrickPlayAsset findImageUrl(long progress) {
        if (ListUtils.isEmpty(timestamps) || AppUtils.isEmptyMap(trickPlayAssetMap)) {
            return null;
        }

        // Walks the ascending list, keeping the greatest timestamp not above progress, and stops
        // at the first larger one. Example: 0, 10,000 and 20,000 with progress 15,000 return the
        // asset at 10,000. If the first timestamp is above progress, the lookup uses key 0, which
        // may be absent.
        long last = 0;
        if (progress == 0) {
            return trickPlayAssetMap.get(timestamps.get(0));
        }

        for (Long timestamp : timestamps) {
            if (last < progress && timestamp <= progress) {
                last = timestamp;
            } else {
                return trickPlayAssetMap.get(last);
            }
        }

        return trickPlayAssetMap.get(last);
    }

    private void setPreviewPosition(SeekBar seekBar) {
        if (seekBar == null || previewContainer == null || previewTextView == null || previewImage == null) {
            return;
        }

        // The container is centred on the thumb and clamped to the seek bar's screen edges, and
        // the label is centred on the thumb inside it. Example: bar at 100, thumb centre 150,
        // container width 200 and label width 80 give a target of 50, which is below 100. The
        // container then goes to 100 and the label to 150 - 100 - 40 = 10.
        int[] location = new int[2];
        seekBar.getLocationOnScreen(location);
        int min = location[0];
        int max = location[0] + seekBar.getWidth();
        int thumbCenterX = location[0] + seekBar.getThumb().getBounds().centerX();
        int width = previewContainer.getWidth();
        int previewWitdh = width / 2;
        int previewTextWitdh = previewTextView.getWidth() / 2;
        textPosMax = width - previewTextWitdh * 2;

        int targetPosition = thumbCenterX - previewWitdh;
        if (targetPosition < min) {
            previewContainer.setX(min);
            previewTextView.setX(limitTextX(thumbCenterX - min - previewTextWitdh));
        } else if (thumbCenterX + previewWitdh > max) {
            previewContainer.setX(max - width);
            previewTextView.setX(limitTextX(thumbCenterX - max + width - previewTextWitdh));
        } else {
            previewContainer.setX(targetPosition);
            previewTextView.setX(limitTextX(previewWitdh - previewTextWitdh));
        }
    }

    private int limitTextX(int textPosX) {
        // Clamps the label's x to the range 0 to textPosMax.
        return (textPosX < 0) ? 0 : Math.min(textPosX, textPosMax);
    }
}
