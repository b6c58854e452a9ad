/*
 * Supplies ATI hit parameters for video-on-demand playback on top of AtiPlayerTracker. The rich
 * media parameters carry a title, content id, movie flag and stream index. They are built in the
 * constructor and rebuilt after every setPlayerData, which also drops any length set earlier. Page
 * parameters are built from the current player data on each request and always use the WATCH_VOD
 * action.
 */
package app.core;

import android.text.TextUtils;

import app.player.PlayerStream;

import de.meldalio.entertaintv.services.definition.AtiTracker;
import de.meldalio.entertaintv.services.model.analytics.EventHit;
import de.meldalio.entertaintv.services.model.analytics.HitParameters;
import de.meldalio.entertaintv.services.model.analytics.ati.PlaybackAction;
import de.meldalio.entertaintv.services.model.analytics.ati.VodHitParameters;
import de.meldalio.entertaintv.services.model.analytics.ati.VodRichMediaParameters;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasAssetDetailsContent;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasMultiAssetInformation;
import de.meldalio.entertaintv.services.util.AtiPlayerTracker;

import java.util.Arrays;
import java.util.List;

public class VodPlayerTracker extends AtiPlayerTracker<PlayerStream> {
    /**
     * Content types that set the movie flag in the rich media parameters.
     */
    private static final List<PlayerStream.ContentType> MOVIE_TYPES =
            Arrays.asList(new PlayerStream.ContentType[]{PlayerStream.ContentType.MOVIE, PlayerStream.ContentType.TRAILER});
    private VodRichMediaParameters richMediaParameters;

    public VodPlayerTracker(AtiTracker analytics, PlayerStream playerStream) {
        super(analytics, playerStream);
        updateRichMediaParameters();
    }

    /**
     * Movies, non-asset sources and assets without a series title keep the plain title. Series
     * episodes become "series;season;episode" with any ";" inside a part turned into "."; series
     * "A;B", no season and episode "Pilot" give "A.B;;Pilot".
     */
    private String buildTitle() {
        if (playerData.getContentType() == PlayerStream.ContentType.MOVIE || (!(playerData.getSource() instanceof VodasAssetDetailsContent))) {
            return playerData.getTitle();
        }
        VodasAssetDetailsContent details = (VodasAssetDetailsContent) playerData.getSource();
        VodasMultiAssetInformation info = details.getMultiAssetInformation();

        if (info == null || TextUtils.isEmpty(info.getSeriesTitle()) || details.isMovie()) {
            return playerData.getTitle();
        }
        String series = info.getSeriesTitle();
        String season = info.getSeasonTitle();
        String episode = details.getContentInformation().getTitle();
        StringBuilder builder = new StringBuilder();

        if (!TextUtils.isEmpty(series)) builder.append(series.replace(";", "."));
        builder.append(";");
        if (!TextUtils.isEmpty(season)) builder.append(season.replace(";", "."));
        builder.append(";");
        if (!TextUtils.isEmpty(episode)) builder.append(episode.replace(";", "."));
        return builder.toString();
    }

    private void updateRichMediaParameters() {
        richMediaParameters = new VodRichMediaParameters(
                buildTitle(), playerData.getContentId(), MOVIE_TYPES.contains(playerData.getContentType()), playerData.getStreamIndex());
    }

    /**
     * Changes the current rich media object only; a later setPlayerData replaces it, so the length
     * must be set again afterwards.
     */
    public void setLengthSeconds(int lengthSeconds) {
        richMediaParameters.setLengthSeconds(lengthSeconds);
    }

    @Override
    public void setPlayerData(PlayerStream playerStream) {
        // Rebuilt after the superclass call so title, id, movie flag and stream index are taken
        // from the player data as it stands afterwards.
        super.setPlayerData(playerStream);
        updateRichMediaParameters();
    }

    @Override
    protected EventHit getPageHit() {
        return EventHit.OPEN_VOD_PLAYER;
    }

    @Override
    protected HitParameters getPageHitParameters() {
        // Trailers report product id "0" instead of the channel name, and the bookmark position is
        // taken from the player data's duration.
        return new VodHitParameters()
                .setContentId(playerData.getContentId())
                .setProductId(playerData.isTrailer() ? "0" : playerData.getChannelName())
                .setMovieNumber(playerData.getSubtitle())
                .setStreamUrl(playerData.getUrl())
                .setBookmarkPositionSeconds(playerData.getDuration())
                .setPlaybackAction(PlaybackAction.WATCH_VOD)
                .setErrorParameters(errorParameters);
    }

    @Override
    protected HitParameters getRichMediaParameters() {
        return richMediaParameters;
    }
}
