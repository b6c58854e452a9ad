/*
 * Loads a DASH manifest for the stream in source and chooses the tracks to play. loadTracks may
 * show a progress indicator. It then follows redirects on a background task, stores the final URL
 * back into source and parses the manifest. On success every representation goes either into a
 * video map keyed by bitrate or into a list of other tracks, and any DRM init data is noted. One
 * video track near the subclass's selected value is then passed to onTracksLoaded together with
 * the other tracks. On failure it logs and calls onLoadFailed.
 */
package app.player;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import androidx.media3.common.Format;
import androidx.media3.common.StreamKey;
import androidx.media3.exoplayer.dash.manifest.AdaptationSet;
import androidx.media3.exoplayer.dash.manifest.DashManifest;
import androidx.media3.exoplayer.dash.manifest.DashManifestParser;
import androidx.media3.ui.DefaultTrackNameProvider;
import androidx.media3.ui.TrackNameProvider;

import logging.Logger;

import de.meldalio.entertaintv.services.util.Utils;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.Settings;

import androidx.media3.exoplayer.dash.manifest.Period;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public abstract class DashTrackLoader {

    protected static final String TAG = "b";

    /**
     * Must be set before loadTracks runs, because the background task overwrites its URL with the
     * redirected one.
     */
    protected PlayerStream source;

    protected abstract void onLoadFailed(Exception e);

    protected abstract void onTracksLoaded(List<StreamKey> selectedTracks, int selectedQuality);

    protected abstract Activity getActivity();

    /**
     * Compared directly against the bitrate keys of the video map, so it is in the same unit as
     * Format.bitrate.
     */
    protected abstract int getSelectedIndex();

    protected abstract boolean shouldShowLoading();

    /**
     * Picks a video track from a map sorted by ascending bitrate and returns it with its bitrate,
     * or null when the map is empty. With one entry it is that entry. With two, selectedIndex is
     * ignored: it takes the highest bitrate for max quality, else the lowest. With three or more
     * it takes the key nearest selectedIndex, and isMaxQuality plays no part. The scan is
     * ascending with a strict comparison, so a tie goes to the lower bitrate. For keys 500000,
     * 1000000 and 3000000 and a target of 1200000, the differences are 700000, 200000 and 1800000,
     * so 1000000 wins.
     */
    private static Pair<StreamKey, Integer> selectClosestTrack(TreeMap<Integer, StreamKey> tracks, int selectedIndex, boolean isMaxQuality) {
        if (tracks.isEmpty()) {
            return null;
        }

        Pair<StreamKey, Integer> firstTrack = new Pair<>(tracks.firstEntry().getValue(), tracks.firstEntry().getKey());
        Pair<StreamKey, Integer> lastTrack = new Pair<>(tracks.lastEntry().getValue(), tracks.lastEntry().getKey());

        if (tracks.size() == 1) {
            return firstTrack;
        } else if (tracks.size() == 2) {
            return isMaxQuality ? lastTrack : firstTrack;
        }

        int closest = Integer.MAX_VALUE;
        StreamKey selectedKey = null;
        int closestIndex = selectedIndex;

        for (Integer track : tracks.keySet()) {
            int diff = Math.abs(selectedIndex - track);
            if (diff < closest) {
                selectedKey = tracks.get(track);
                closestIndex = track;
                closest = diff;
            }
        }

        return new Pair<>(selectedKey, closestIndex);
    }


    /**
     * True only when the option equals the max-quality key exactly. The stream's own quality wins,
     * and the download setting is used only when that is null or empty.
     */
    private boolean isMaxQualitySetting() {
        String option = source.getQuality();
        if (TextUtils.isEmpty(option)) {
            option = Settings.getDownloadsQuality();
        }

        return "settings_download_option_max_quality".equals(option);
    }

    public hu.sydator.commons.threading.Cancellable loadTracks() {
        if (shouldShowLoading()) {
            AppUtils.showProgress(getActivity());
        }

        return new hu.sydator.commons.threading.CancellableAsyncTask<Void, Void, DashManifest>() {
            @Override
            public DashManifest call(Void... voids) throws IOException {
                final String url = Utils.getRedirectedUrl(source.getUrl(), PlaybackHelper.getUserAgent()).getUrl();

                // Saved before parsing, so the failure log and later readers of source see the
                // final address even when parsing fails.
                source.setUrl(url);

                // The redirected URL is also the base URI against which the parser resolves
                // relative segment addresses. Try-with-resources closes the stream whether parsing
                // succeeds or throws.
                try (InputStream inputStream = new URL(url).openStream()) {
                    return new DashManifestParser()
                            .parse(Uri.parse(url), inputStream);
                }
            }

            @Override
            public void onSuccess(DashManifest manifest) {
                // Hidden before the tracks are examined.
                if (shouldShowLoading()) {
                    AppUtils.hideProgress(getActivity());
                }

                final List<StreamKey> otherTracks = new ArrayList<>();
                final TreeMap<Integer, StreamKey> videoTrackMap = new TreeMap<>();

                final TrackNameProvider trackNameProvider = new DefaultTrackNameProvider(getActivity().getResources());

                boolean isDrmProtected = false;

                // StreamKey holds period, adaptation-set and representation indices, so i, j and
                // trackIndex address each representation. Sets and representations are walked from
                // last to first, which fixes both the overwrite order in the video map and the
                // order of otherTracks.
                for (int i = 0; i < manifest.getPeriodCount(); i++) {
                    final Period period = manifest.getPeriod(i);

                    Logger.debug(TAG, "Available tracks are: ");
                    for (int j = period.adaptationSets.size() - 1; j >= 0; j--) {
                        final AdaptationSet adaptationSet = period.adaptationSets.get(j);
                        for (int trackIndex = adaptationSet.representations.size() - 1; trackIndex >= 0; trackIndex--) {
                            final Format format = adaptationSet.representations.get(trackIndex).format;
                            final String mimeType = format.sampleMimeType;

                            // A representation with no sample MIME type is neither selected nor
                            // logged, but its DRM data is still checked below.
                            if (mimeType != null) {
                                if (mimeType.contains("video")) {
                                    // Keyed by the bitrate, so tracks sharing a value overwrite each
                                    // other. The last put wins: a later period, or within one
                                    // period the lower adaptation-set and track index.
                                    videoTrackMap.put(format.bitrate, new StreamKey(i, j, trackIndex));
                                    Logger.debug(TAG, "video: " +  trackNameProvider.getTrackName(format));
                                } else if (mimeType.contains("audio")
                                        || format.channelCount > 0
                                        || mimeType.contains("ttml")
                                        || !TextUtils.isEmpty(format.id) && format.id.contains("textstream")
                                ) {
                                    // Keeps audio, anything with a channel count, TTML subtitles
                                    // and ids containing textstream. The video test runs first, so
                                    // a video MIME type never reaches this branch.
                                    otherTracks.add(new StreamKey(i, j, trackIndex));
                                    Logger.debug(TAG, "other: " + trackNameProvider.getTrackName(format));
                                } else {
                                    // Any other MIME type is left out of the selection and only
                                    // logged.
                                    Logger.debug(TAG, "unknown, unhandled: " + trackNameProvider.getTrackName(format));
                                }

                            }

                            // One track with DRM init data marks the whole stream.
                            if (format.drmInitData != null) {
                                isDrmProtected = true;
                            }
                        }
                    }
                }

                // Set on every successful load, so a stream without DRM data clears an earlier
                // true value.
                source.setChannelBound(isDrmProtected);

                final int selectedIndex = getSelectedIndex();
                final Pair<StreamKey, Integer> videoTrack = selectClosestTrack(videoTrackMap, selectedIndex, isMaxQualitySetting());

                final List<StreamKey> selectedTracks = new ArrayList<>();
                // With no video representations the pick is null, the list holds only the other
                // tracks, and selectedIndex is echoed back as the quality.
                if (videoTrack != null) {
                    selectedTracks.add(videoTrack.first);
                }

                // The chosen video key comes first, followed by every kept non-video track.
                selectedTracks.addAll(otherTracks);


                onTracksLoaded(selectedTracks, videoTrack != null ? videoTrack.second : selectedIndex);
            }

            @Override
            public void onFailure(Exception e) {
                if (shouldShowLoading()) {
                    AppUtils.hideProgress(getActivity());
                }
                Logger.error(TAG, "Failed to parse DASH stream url: " + source.getUrl());
                Logger.logException(e);
                onLoadFailed(e);
            }
        }.executeAndReturn();
    }


}
