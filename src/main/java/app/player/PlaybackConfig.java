/*
 * Holds the mutable inputs and flags for a single playback or download start. It carries the
 * activity, the player model, partner info, content details, callbacks and check-download
 * responses per content id. Each setter returns the same instance so calls can be chained; values
 * are stored as given and are not validated. PlaybackInitiator reads this object throughout its
 * asynchronous steps, so changes made while a start is in flight are seen by later steps.
 */
package app.player;

import android.app.Activity;

import app.core3.Callback;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasAssetDetailsContent;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasPartnerInformation;
import de.meldalio.entertaintv.services.model.vodas.cmrs.VodasCheckDownloadResponse;
import de.meldalio.entertaintv.services.model.vodas.player.VodasPlayer;

import java.util.HashMap;
import java.util.Map;

public class PlaybackConfig {

    private Activity activity;
    private VodasPartnerInformation partnerInfo;
    /**
     * When true, PlaybackInitiator reports even a successfully loaded player XML as a download
     * error with the generic message.
     */
    private boolean failed;
    private String sourceUrl;
    private String contentId;
    /**
     * This is a content-type value, not an invoked callback. PlaybackInitiator only passes it to
     * PlayerStream.setContentType.
     */
    private PlayerStream.ContentType callback;
    private boolean autoResume;
    /**
     * Gates the progress indicator: PlaybackInitiator shows and hides progress on the activity
     * only while this is true.
     */
    private boolean prepared;
    private VodasPlayer player;
    /**
     * Keyed by content id; a second put for the same id replaces the first. Because this is a
     * HashMap, its iteration order is unspecified, and getFallbackResponse depends on that order.
     */
    private Map<String, VodasCheckDownloadResponse> checkResponses = new HashMap<>();
    /**
     * True sends PlaybackInitiator.launchPlayer down the download path and makes player-XML
     * failures show a download error dialog. It is also passed to the HEVC capability check.
     */
    private boolean autoPlay;
    /**
     * May stay null; PlaybackInitiator checks for null before each notification.
     */
    private PlaybackCallback tracker;
    private VodasAssetDetailsContent content;
    private Callback<PlayerStream> sessionCallback;

    /**
     * Leaves the activity null, so PlaybackInitiator.start fails at once unless setActivity is
     * called first.
     */
    public PlaybackConfig() {
    }

    public PlaybackConfig(Activity activity) {
        this.activity = activity;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public PlaybackConfig setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
        return this;
    }

    public PlaybackConfig setCallback(PlayerStream.ContentType callback) {
        this.callback = callback;
        return this;
    }

    public PlaybackConfig setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public PlaybackConfig putCheckResponse(String contentId, VodasCheckDownloadResponse response) {
        this.checkResponses.put(contentId, response);
        return this;
    }

    public PlaybackConfig setContent(VodasAssetDetailsContent content) {
        this.content = content;
        return this;
    }

    public PlaybackConfig setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Looks up the response stored under the current contentId. On a miss, including a null
     * contentId with no null key stored, it returns the fallback. For example, with responses for
     * "a" and "b" and contentId "c", one of the two is returned.
     */
    public VodasCheckDownloadResponse getCheckResponse() {
        VodasCheckDownloadResponse check = this.checkResponses.get(this.contentId);

        return check == null ? getFallbackResponse() : this.checkResponses.get(this.contentId);
    }

    public VodasAssetDetailsContent getContent() {
        return content;
    }

    /**
     * Returns null for an empty map. Otherwise it returns the first value in HashMap iteration
     * order, which is unspecified when more than one response is stored.
     */
    public VodasCheckDownloadResponse getFallbackResponse() {
        return this.checkResponses.isEmpty() ? null : this.checkResponses.values().iterator().next();
    }

    public PlaybackCallback getTracker() {
        return tracker;
    }

    public VodasPartnerInformation getPartnerInfo() {
        return partnerInfo;
    }

    public VodasPlayer getPlayer() {
        return player;
    }

    public Callback<PlayerStream> getSessionCallback() {
        return sessionCallback;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public String getContentId() {
        return contentId;
    }

    public PlayerStream.ContentType getCallback() {
        return callback;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public boolean isFailed() {
        return failed;
    }

    public PlaybackConfig setTracker(PlaybackCallback tracker) {
        this.tracker = tracker;
        return this;
    }

    public PlaybackConfig setFailed(boolean failed) {
        this.failed = failed;
        return this;
    }

    public PlaybackConfig setPartnerInfo(VodasPartnerInformation partnerInfo) {
        this.partnerInfo = partnerInfo;
        return this;
    }

    public PlaybackConfig setPlayer(VodasPlayer player) {
        this.player = player;
        return this;
    }

    public PlaybackConfig setSessionCallback(Callback<PlayerStream> sessionCallback) {
        this.sessionCallback = sessionCallback;
        return this;
    }

    public PlaybackConfig setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
        return this;
    }

    /**
     * PlaybackInitiator reads this value as the quality preference, either a settings option key
     * or "SD"/"HD". It also passes it to PlayerStream.setQuality.
     */
    public PlaybackConfig setContentId(String contentId) {
        this.contentId = contentId;
        return this;
    }

    public boolean isAutoResume() {
        return autoResume;
    }

    public PlaybackConfig setPrepared(boolean prepared) {
        this.prepared = prepared;
        return this;
    }
}
