/*
 * Holds what the player needs for one stream: URLs, DRM data, metadata, the time-shift and
 * instant-restart entries, and the object it was built from. It is serialized with all of these.
 * Static factories build it for a live channel, a play bill or a recording. The play-bill and
 * recording factories start from the live-channel build and then override the title, URL, source
 * and type. Channel builds get playback URLs from the channel service, rewrite them with
 * appendHlsSuffix and then appendUserParams, and call resolveUrls only after the time-shift and
 * instant-restart entries are set, because it reads them. The content type and the source object
 * later steer buildPlayerItem and isAllowedFor.
 */
package app.player;

import android.app.Activity;
import android.text.TextUtils;

import app.core.ServiceLocator;
import app.model.ErrorInfo;
import logging.Logger;
import app.services.CapabilityChecker;
import app.url.UrlBuilder;
import cast.CastUtils;
import cast.PlaybackType;
import de.meldalio.entertaintv.downloadmanager.Download;
import de.meldalio.entertaintv.services.definition.EntertainTvServices;
import de.meldalio.entertaintv.services.definition.OttChannelService;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiChannel;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPhysicalChannelContentRight;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPlayBill;
import de.meldalio.entertaintv.services.model.huawei.channel.PlaybackUrlAndQuality;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiPvrContent;
import de.meldalio.entertaintv.services.model.huawei.pvr.PlaySeekAwareResponse;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasFeature;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasHttpAction;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasRepresentation;
import de.meldalio.entertaintv.services.model.vodas.player.VodasPlayer;
import de.meldalio.entertaintv.services.model.vodas.preview.TrickPlayIndex;
import de.meldalio.entertaintv.services.util.EpgCache;
import de.meldalio.entertaintv.services.utils.AppSettings;
import de.meldalio.entertaintv.smartphone.model.RecordingWrapper;
import de.meldalio.entertaintv.smartphone.model.SerializableStreamKey;
import de.meldalio.entertaintv.smartphone.service.implementation.FeatureAccessChecker;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.ChannelHelper;
import de.meldalio.entertaintv.smartphone.utils.DrmCapabilityHelper;
import de.meldalio.entertaintv.smartphone.utils.EpisodeTitleFormatter;
import de.meldalio.entertaintv.smartphone.utils.DialogUtils;
import de.meldalio.entertaintv.smartphone.utils.PvrFormatter;
import de.meldalio.entertaintv.smartphone.utils.Settings;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization writes every non-transient field, so any object held in source, extra,
 * download or the other object fields must itself be serializable when an instance is serialized.
 */
public class PlayerStream implements Serializable
{
	/**
	 * LIVE and RECORDING are tested directly; every other value, and a null type, counts as VOD
	 * through isVod.
	 */
	public enum ContentType
	{
		MOVIE,
		EPISODE,
		LIVE,
		TRAILER,
		RECORDING
	}

	/**
	 * INSTANT_RESTART is the only mode isInstantRestart reports; NONE is the initial value and the
	 * one resetPlaybackMode restores.
	 */
	public enum PlaybackMode
	{
		NONE,
		INSTANT_RESTART
	}

	/**
	 * Kept fixed so that serialized instances still load after the class changes, as long as the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = -1962690696647390171L;

	private String url;
	/**
	 * Copied from url by resolveUrls; later setUrl calls do not reach it until resolveUrls runs
	 * again.
	 */
	private String streamUrl;
	private String channelName;
	private String title;
	private String subtitle;
	private String description;

	private String sourceTitle;
	/**
	 * Taken from the time-shift entry, else from the instant-restart entry, by resolveUrls.
	 */
	private String playUrl;
	private String widevineLicenseUrl;
	private String streamFormat;
	private String playerLabel;
	private String contentId;
	private String label;

	private String drmToken;
	/**
	 * Filled from the attached download together with streamKeys; both stay null for online
	 * streams.
	 */
	private byte[] offlineLicense;
	private List<SerializableStreamKey> streamKeys;
	private Download download;

	// special tracks for playback control
	private DownloadItem timeShiftStream;
	private DownloadItem instantRestartStream;

	private VodasFeature feature;
	private String imageUrl;
	private String posterUrl;
	private String channelLogoUrl;
	/**
	 * The object the stream was built from: a HuaweiChannel, a HuaweiPlayBill or a
	 * RecordingWrapper in the factories here; buildPlayerItem, isAllowedFor and getProgramId
	 * branch on its runtime type.
	 */
	private Object source;

	// Parental rating of HuaweiPlayBill, HuaweiPvrContent
	private int parentalRating;
	private VodasHttpAction httpAction;

	private Object extra;
	/**
	 * Built by buildCapabilities for channel streams; null until set.
	 */
	private RecordingParams playbackCapabilities;
	private String quality;
	private TrickPlayIndex trickPlayIndex;
	private String trickPlayUrl;
	private ContentType contentType;
	private boolean offline;
	/**
	 * Divisor in getDuration; it stays 0 unless a setter or forRecording assigns it.
	 */
	private float playbackSpeed;
	private int rawDuration;
	private boolean prefetch;
	private int streamIndex;
	private long playSeekBeginMillis;
	private long playSeekEndMillis;

	private boolean channelBound;
	/**
	 * Stored resume position; 0 or less makes getBookmarkPosition fall back to getDuration.
	 */
	private int position;

	private PlaybackMode playbackMode = PlaybackMode.NONE;

	/**
	 * attachDownload can later switch the offline flag on, but no code here switches it off.
	 */
	public PlayerStream(boolean isOffline)
	{
		this.offline = isOffline;
	}

	/**
	 * Combines the account's live OTT permission and recording-management right from the session
	 * manager with the channel's OTT and IPTV recording availability and its recording trick-mode
	 * flags into one RecordingParams.
	 */
	private static RecordingParams buildCapabilities(HuaweiChannel liveChannel)
	{
		CapabilityChecker sessionManager = ServiceLocator.sessionManager;
		boolean liveOtt = sessionManager.isFeatureAllowed(FeatureAccessChecker.Feature.LIVE_OTT);
		boolean hasPvr = sessionManager.canManageRecordings();

		EntertainTvServices service = ServiceLocator.huaweiService;
		boolean ottRecordOption = service.channel().ott().isRecordingAvailable(liveChannel);
		boolean iptvRecordOption = service.channel().iptv().isRecordingAvailable(liveChannel);
		DownloadItem recordOption = buildRecordingTrickModes(service.channel().ott(), liveChannel);

		return new RecordingParams(liveOtt, hasPvr, ottRecordOption, iptvRecordOption, recordOption);
	}

	/**
	 * Uses DownloadItem as a flag holder. The title and stream URL are empty, protected content
	 * carries the fast-forward permission, allow offline carries rewind, and HD carries pause.
	 */
	private static DownloadItem buildRecordingTrickModes(OttChannelService ottService, HuaweiChannel liveChannel)
	{
		return new DownloadItem.Builder()
				.setTitle("")
				.setStreamUrl("")
				.setProtectedContent(ottService.isRecordingTrickModeEnabled(liveChannel, HuaweiPhysicalChannelContentRight.TrickMode.FAST_FORWARD))
				.setAllowOffline(ottService.isRecordingTrickModeEnabled(liveChannel, HuaweiPhysicalChannelContentRight.TrickMode.REWIND))
				.setHd(ottService.isRecordingTrickModeEnabled(liveChannel, HuaweiPhysicalChannelContentRight.TrickMode.PAUSE)).build();
	}

	private void fillChannelName(ErrorInfo playerItem, HuaweiChannel channel)
	{
		// A null channel yields an empty name, not null.
		playerItem.setChannelName(channel == null ? "" : channel.getName());
	}

	/**
	 * Returns null when time shift and instant restart are switched off in settings, when the
	 * channel has no time shift, or when the service's URL object holds a null URL. With no URL
	 * object at all, the URL becomes empty and the entry is still built, and hasTimeShift then
	 * reports false. In the item, the title holds the playback URL, the stream URL the period
	 * length, protected content fast forward and allow offline rewind.
	 */
	private static DownloadItem buildTimeShiftStream(HuaweiChannel liveChannel, String quality)
	{
		if (!Settings.isPlaybackIrTsDisabled())
		{
			EntertainTvServices service = ServiceLocator.huaweiService;

			if (service.channel().ott().isTimeShiftAvailable(liveChannel))
			{
				PlaybackUrlAndQuality playbackUrl = service.channel().ott().getChannelPlaybackUrl(liveChannel, true, quality);
				String url = playbackUrl != null ? playbackUrl.getUrl() : "";


				if (url == null)
				{
					return null;
				}

				// Same order as the main live URL in forLiveChannel; this call also advances the
				// intersession counter.
				url = appendUserParams(appendHlsSuffix(url));

				OttChannelService ottService = service.channel().ott();
				return new DownloadItem.Builder()
						.setTitle(url)
						.setStreamUrl(ottService.getTimeShiftPeriodLength(liveChannel))
						.setProtectedContent(ottService.isTimeShiftTrickModeEnabled(liveChannel, HuaweiPhysicalChannelContentRight.TrickMode.FAST_FORWARD))
						.setAllowOffline(ottService.isTimeShiftTrickModeEnabled(liveChannel, HuaweiPhysicalChannelContentRight.TrickMode.REWIND))
						.build();
			}
		}
		return null;
	}

	// prefers the time shift URL, then the instant restart URL
	private void resolveUrls()
	{
		// Snapshot of url at this moment; callers that change url must call this again, as
		// forRecording does.
		streamUrl = url;

		if (timeShiftStream != null)
		{
			// The entry's title holds its playback URL, as set by buildTimeShiftStream.
			playUrl = timeShiftStream.getTitle();
		}
		// Fills playUrl only while it is still null, so a time-shift URL, or one from an earlier
		// call, is kept.
		if (playUrl == null && instantRestartStream != null)
		{
			playUrl = instantRestartStream.getTitle();
		}
	}

	/**
	 * Adds the user id, player session id, a fresh intersession counter value and the data-privacy
	 * flag (1 or 0) as query parameters; a null or empty URL gives "". Every call increments the
	 * counter, so one live channel build uses up to three values: main URL, time shift and instant
	 * restart.
	 */
	public static String appendUserParams(String url)
	{
		return !TextUtils.isEmpty(url)
				? UrlBuilder.parse(url)
				.addQueryParam("uid", ServiceLocator.authManager.getUserId())
				.addQueryParam("sid", "" + AppSettings.getPlayerSessionId())
				.addQueryParam("i", "" + AppSettings.incrementIntersessionCounter())
				.addQueryParam("dp", ServiceLocator.huaweiService.settings().isDataPrivacyOpt() ? "1" : "0")
				.toString()
				: "";
	}

	/**
	 * URLs already containing hls2dash, in any letter case, come back unchanged. Otherwise every
	 * ".m3u8" is followed by the configured suffix; a non-empty suffix not starting with "/" gains
	 * one unless the URL already has ".m3u8/". Example with suffix "x": "a/b.m3u8?q=1" becomes
	 * "a/b.m3u8/x?q=1", while "a/b.m3u8/c" becomes "a/b.m3u8x/c".
	 */
	public static String appendHlsSuffix(String url)
	{
		if (!url.toLowerCase().contains("hls2dash"))
		{
			String otherOttSuffix = ServiceLocator.authManager.getAuthentication().getHuaweiDTAuthenticate().getOttSuffixForTransformHlsToDash();
			String suffix = !url.contains(".m3u8/") && !TextUtils.isEmpty(otherOttSuffix) && !otherOttSuffix.startsWith("/") ? "/" + otherOttSuffix : otherOttSuffix;
			url = url.replace(".m3u8", ".m3u8" + suffix);
		}
		return url;
	}

	/**
	 * Asks the content feature for DASH representations, with HEVC support decided by
	 * DrmCapabilityHelper, and logs the quality and type of each. When none come back, it shows an
	 * error dialog on the activity and returns false. The list is fetched twice, once for the
	 * check and once for the loop.
	 */
	public static boolean checkPlayable(Activity activity, VodasPlayer vodasPlayer)
	{
		if (!AppUtils.isEmptyCollection(vodasPlayer.getContent().getFeature().getDashRepresentations(DrmCapabilityHelper.isHevcPlaybackSupported(false))))
		{
			for (VodasRepresentation vodasStream : vodasPlayer.getContent().getFeature().getDashRepresentations(DrmCapabilityHelper.isHevcPlaybackSupported(false)))
			{
				Logger.debug("\nStream quality: " + vodasStream.getQuality() + ", stream type: " + vodasStream.getType());
			}
		}
		else
		{
			DialogUtils.showErrorWithMessage(activity, "Playback is not possible, there are no available streams!", null);
			return false;
		}
		return true;
	}

	/**
	 * Requests an HD URL. A missing URL object leaves the URL empty and the quality "SD";
	 * otherwise the quality is whatever the service returned.
	 */
	public static PlayerStream forLiveChannel(HuaweiChannel channel)
	{
		PlaybackUrlAndQuality playbackUrl = ServiceLocator.huaweiService.channel().ott().getChannelPlaybackUrl(channel, false, "HD");
		String url = playbackUrl != null ? playbackUrl.getUrl() : "";
		if (url != null)
		{
			url = appendHlsSuffix(url);
		}

		String title = channel.getName();
		PlayerStream stream = new PlayerStream(false);

		// A null URL from the service also ends up as "" here, since appendUserParams returns ""
		// for empty input.
		stream.setUrl(appendUserParams(url));
		stream.setWidevineLicenseUrl(ServiceLocator.authManager.getAuthentication().getHuaweiDTAuthenticate().getWidevineLicenseUrl());
		stream.setStreamFormat("dash");
		stream.setTitle(title);
		stream.setContentType(ContentType.LIVE);
		stream.setQuality(playbackUrl != null ? playbackUrl.getQuality() : "SD");
		stream.setChannelLogoUrl(ChannelHelper.formatText(channel.getChannelLogoUrl()));
		// Both entries must be set before resolveUrls below, which reads them to choose playUrl.
		stream.setTimeShiftStream(buildTimeShiftStream(channel, "HD"));
		stream.setInstantRestartStream(buildInstantRestartStream(channel, "HD"));
		stream.setPlaybackCapabilities(buildCapabilities(channel));

		// The channel stays the source unless the EPG cache knows the programme on air now; the
		// play bill then replaces it and supplies the image and parental rating.
		stream.setSource(channel);
		stream.setChannelBound(true);
		stream.setContentId(channel.getContentId());
		stream.resolveUrls();

		HuaweiPlayBill playBill = EpgCache.getInstance().getOngoingProgram(channel.getContentId());

		if (playBill != null)
		{
			stream.setImageUrl(playBill.getImageUrl());
			stream.setParentalRating(playBill.getRatingIdInt());
			stream.setSource(playBill);
		}

		return stream;
	}

	/**
	 * Returns null when the play bill's channel is not in the channel cache. Otherwise it returns
	 * a live build for that channel with the play bill's formatted title, logo, description and
	 * source. The type stays LIVE, so isAllowedFor and buildPlayerItem look the channel up again
	 * from the play bill.
	 */
	public static PlayerStream forPlayBill(HuaweiPlayBill playBill)
	{
		EntertainTvServices service = ServiceLocator.huaweiService;
		HuaweiChannel liveChannel = service.channel().ott().getCachedChannelById(playBill.getChannelid());

		if (liveChannel == null)
		{
			return null;
		}

		PlayerStream stream = forLiveChannel(liveChannel);

		stream.setTitle(EpisodeTitleFormatter.fromPlayBill(playBill));
		stream.setChannelLogoUrl(ChannelHelper.formatText(playBill.getChannelLogoUrl(service.channel().ott().getCachedChannelList())));

		stream.setDescription(playBill.getIntroduce());
		stream.setSource(playBill);

		return stream;
	}

	/**
	 * Starts from a live build of the recording's channel, then swaps in the recording URL and
	 * seek window and runs resolveUrls again so streamUrl follows. The time-shift and
	 * instant-restart entries from the live build remain. Speed 1 makes getDuration equal the raw
	 * duration, which is set to the recording's bookmark position: a bookmark of 900 gives
	 * getDuration() 900.
	 */
	public static PlayerStream forRecording(HuaweiPvrContent recording, PlaySeekAwareResponse response)
	{
		HuaweiChannel channel = ServiceLocator.huaweiService.channel().ott().getCachedChannelById(recording.getChannelId());
		PlayerStream stream = forLiveChannel(channel);

		stream.setTitle(EpisodeTitleFormatter.fromPvrContent(recording, false));
		stream.setUrl(response.getUrl());
		stream.setPlaySeekBeginMillis(response.getPlaySeekBeginTimeMillis());
		stream.setPlaySeekEndMillis(response.getPlaySeekEndTimeMillis());
		stream.resolveUrls();

		stream.setContentType(ContentType.RECORDING);
		// The wrapper lets isAllowedFor reach the channel and buildPlayerItem the recording's
		// channel name.
		stream.setSource(new RecordingWrapper(recording, channel));
		stream.setContentId(recording.getPvrId());
		stream.setImageUrl(recording.getBackgroundImageUrl());
		stream.setDescription(recording.getIntroduce());
		stream.setPlaybackSpeed(1);
		stream.setRawDuration(PvrFormatter.getBookmarkPosition(recording));
		stream.setParentalRating(recording.getParentalRating());

		return stream;
	}

	/**
	 * Same gates and null rules as buildTimeShiftStream. In the item, the title holds the playback
	 * URL and the stream URL the restart length; the logo URL holds the duration type, and
	 * protected content, allow offline and HD carry fast forward, rewind and pause.
	 */
	private static DownloadItem buildInstantRestartStream(HuaweiChannel liveChannel, String quality)
	{
		if (!Settings.isPlaybackIrTsDisabled())
		{
			EntertainTvServices service = ServiceLocator.huaweiService;

			if (service.channel().ott().isInstantRestartAvailable(liveChannel))
			{
				PlaybackUrlAndQuality playbackUrl = service.channel().ott().getChannelPlaybackUrl(liveChannel, true, quality);
				String url = playbackUrl != null ? playbackUrl.getUrl() : "";

				if (url == null)
				{
					return null;
				}

				url = appendUserParams(appendHlsSuffix(url));
				OttChannelService ottService = service.channel().ott();

				return new DownloadItem.Builder()
						.setTitle(url)
						.setStreamUrl(ottService.getInstantRestartLength(liveChannel))
						.setLogoUrl(ottService.getInstantRestartDurationType(liveChannel))
						.setProtectedContent(ottService.isInstantRestartTrickModeEnabled(liveChannel, HuaweiPhysicalChannelContentRight.TrickMode.FAST_FORWARD))
						.setAllowOffline(ottService.isInstantRestartTrickModeEnabled(liveChannel, HuaweiPhysicalChannelContentRight.TrickMode.REWIND))
						.setHd(ottService.isInstantRestartTrickModeEnabled(liveChannel, HuaweiPhysicalChannelContentRight.TrickMode.PAUSE))
						.build();
			}
		}
		return null;
	}

	public String getTitle()
	{
		return title;
	}

	public PlayerStream setRawDuration(int rawDuration)
	{
		this.rawDuration = rawDuration;
		return this;
	}

	public String getPlayUrl()
	{
		return playUrl;
	}

	public PlayerStream setChannelName(String channelName)
	{
		this.channelName = channelName;
		return this;
	}

	public String getStreamUrl()
	{
		return streamUrl;
	}

	public PlayerStream setQuality(String quality)
	{
		this.quality = quality;
		return this;
	}

	public String getSourceTitle()
	{
		return sourceTitle;
	}

	public void setPlaybackCapabilities(RecordingParams capabilities)
	{
		this.playbackCapabilities = capabilities;
	}

	/**
	 * Scales the raw duration by speed: 1200 at speed 2 gives 600, and at 0.5 gives 2400. With the
	 * speed still 0, float division yields infinity, or NaN for a zero duration, which the int
	 * cast turns into Integer.MAX_VALUE or 0.
	 */
	public int getDuration()
	{
		return (int) (this.rawDuration / playbackSpeed);
	}

	public void setPlaySeekBeginMillis(long playSeekBeginMillis)
	{
		this.playSeekBeginMillis = playSeekBeginMillis;
	}

	public String getChannelName()
	{
		return channelName;
	}

	public void setPlaySeekEndMillis(long playSeekEndMillis)
	{
		this.playSeekEndMillis = playSeekEndMillis;
	}

	/**
	 * A null or empty stored quality falls back to PlaybackHelper's label.
	 */
	public String getQuality()
	{
		return TextUtils.isEmpty(quality) ? PlaybackHelper.getQualityLabel() : quality;
	}

	public PlayerStream setStreamIndex(int streamIndex)
	{
		this.streamIndex = streamIndex;
		return this;
	}

	public RecordingParams getPlaybackCapabilities()
	{
		return this.playbackCapabilities;
	}

	public PlayerStream setStreamFormat(String streamFormat)
	{
		this.streamFormat = streamFormat;
		return this;
	}

	public String getStreamFormat()
	{
		return streamFormat;
	}

	public PlayerStream setPlayerLabel(String playerLabel)
	{
		this.playerLabel = playerLabel;
		return this;
	}

	public long getPlaySeekBeginMillis()
	{
		return playSeekBeginMillis;
	}

	public void setTimeShiftStream(DownloadItem timeShiftStream)
	{
		this.timeShiftStream = timeShiftStream;
	}

	public void setTrickPlayIndex(TrickPlayIndex trickPlayIndex)
	{
		this.trickPlayIndex = trickPlayIndex;
	}

	public int getStreamIndex()
	{
		return streamIndex;
	}

	public PlayerStream setTrickPlayUrl(String trickPlayUrl)
	{
		this.trickPlayUrl = trickPlayUrl;
		return this;
	}

	/**
	 * Fills an ErrorInfo by mode and type. Offline streams pass only the content id, as VOD or,
	 * for every other type, as a recording. Online VOD passes the id, channel name and subtitle,
	 * and a recording passes the channel name from its wrapper. Otherwise the channel name comes
	 * from a channel or play-bill source, and any other source leaves the item empty.
	 */
	public ErrorInfo buildPlayerItem()
	{
		ErrorInfo playerItem = new ErrorInfo();

		if (offline)
		{
			if (isVod())
			{
				playerItem.setOfflineVod(contentId);
			}
			else
			{
				playerItem.setOfflineRecording(contentId);
			}
		}
		else
		{
			if (isVod())
			{
				playerItem.setVod(contentId, channelName, subtitle);
			}
			else if (isRecording())
			{
				// forRecording pairs the RECORDING type with a RecordingWrapper source, which this
				// cast relies on.
				RecordingWrapper wrapper = (RecordingWrapper) getSource();
				playerItem.setRecording(contentId, wrapper.huaweiPvrContent.getChannelName());
			}
			else if (getSource() instanceof HuaweiPlayBill)
			{
				String channelId = ((HuaweiPlayBill) getSource()).getChannelid();
				// A channel missing from the cache gives an empty channel name.
				HuaweiChannel channel = ServiceLocator.huaweiService.channel().ott().getCachedChannelById(channelId);
				fillChannelName(playerItem, channel);
			}
			else if (getSource() instanceof HuaweiChannel)
			{
				fillChannelName(playerItem, (HuaweiChannel) getSource());
			}
		}

		return playerItem;
	}

	public PlayerStream setContentType(ContentType contentType)
	{
		this.contentType = contentType;
		return this;
	}

	public String getPlayerLabel()
	{
		return playerLabel;
	}

	public DownloadItem getTimeShiftStream()
	{
		return timeShiftStream;
	}

	public PlayerStream setUrl(String url)
	{
		this.url = url;
		return this;
	}

	public TrickPlayIndex getTrickPlayIndex()
	{
		return trickPlayIndex;
	}

	public ContentType getContentType()
	{
		return contentType;
	}

	public String getUrl()
	{
		return url;
	}

	/**
	 * A missing source denies every type, VOD included, because it is checked first. VOD is then
	 * allowed without asking CastUtils. Recordings use the wrapped channel, and live streams use
	 * their channel or the play bill's cached channel. Any other case passes null to
	 * CastUtils.isCastAllowed.
	 */
	public boolean isAllowedFor(PlaybackType type)
	{
		if (source == null)
		{
			return false;
		}

		HuaweiChannel channel;

		if (isVod())
		{
			return true;
		}
		else if (isRecording())
		{
			channel = ((RecordingWrapper) source).huaweiChannel;
		}
		else if (isLive())
		{
			if (source instanceof HuaweiChannel)
			{
				channel = (HuaweiChannel) source;
			}
			else if (source instanceof HuaweiPlayBill)
			{
				channel = ServiceLocator.huaweiService.channel().ott().getCachedChannelById(((HuaweiPlayBill) source).getChannelid());
			}
			else
			{
				channel = null;
			}
		}
		else
		{
			channel = null;
		}

		return CastUtils.isCastAllowed(channel, type);
	}

	public boolean isOffline()
	{
		return offline;
	}

	public boolean isChannelBound()
	{
		return channelBound;
	}

	/**
	 * Reports the chosen playback mode; hasInstantRestart reports only whether an instant-restart
	 * URL exists.
	 */
	public boolean isInstantRestart()
	{
		return playbackMode == PlaybackMode.INSTANT_RESTART;
	}

	public boolean hasInstantRestart()
	{
		// The title holds the playback URL; builders leave it empty when the service gave no URL
		// object.
		return instantRestartStream != null && !TextUtils.isEmpty(instantRestartStream.getTitle());
	}

	public boolean isLive()
	{
		return contentType == ContentType.LIVE;
	}

	public boolean isRecording()
	{
		return contentType == ContentType.RECORDING;
	}

	public boolean hasPlaybackCapabilities()
	{
		// True only when capabilities are set and one pair of options is both on: keep-alive with
		// Wi-Fi-only, or auto-start with show-progress.
		return playbackCapabilities != null && ((playbackCapabilities.optionKeepAlive && playbackCapabilities.optionWifiOnly) || (playbackCapabilities.optionAutoStart && playbackCapabilities.optionShowProgress));
	}

	public boolean hasTimeShift()
	{
		return timeShiftStream != null && !TextUtils.isEmpty(timeShiftStream.getTitle());
	}

	public boolean isTrailer()
	{
		return contentType == ContentType.TRAILER;
	}

	public void resetPlaybackMode()
	{
		this.playbackMode = PlaybackMode.NONE;
	}

	public boolean isVod()
	{
		// Also true for a null content type, so a stream whose type was never set is treated as
		// VOD.
		return contentType != ContentType.LIVE && contentType != ContentType.RECORDING;
	}

	public PlayerStream setPlaybackMode(PlaybackMode playbackMode)
	{
		this.playbackMode = playbackMode;
		return this;
	}

	public PlayerStream setDrmToken(String drmToken)
	{
		this.drmToken = drmToken;
		return this;
	}

	public PlayerStream setPosterUrl(String posterUrl)
	{
		this.posterUrl = posterUrl;
		return this;
	}

	public String getDrmToken()
	{
		return drmToken;
	}

	public PlayerStream setHttpAction(VodasHttpAction httpAction)
	{
		this.httpAction = httpAction;
		return this;
	}

	public String getPosterUrl()
	{
		return posterUrl;
	}

	public PlayerStream setParentalRating(int parentalRating)
	{
		this.parentalRating = parentalRating;
		return this;
	}

	public VodasHttpAction getHttpAction()
	{
		return httpAction;
	}

	PlayerStream setExtra(Object extra)
	{
		this.extra = extra;
		return this;
	}

	public int getParentalRating()
	{
		return parentalRating;
	}

	public PlayerStream setContentId(String contentId)
	{
		this.contentId = contentId;
		return this;
	}

	/**
	 * The playback position in seconds that the player stored; a reload resumes from it.
	 */
	public void setPosition(int position)
	{
		this.position = position;
	}

	/**
	 * The position the player stored, else the one the stream starts at (set as its raw duration).
	 */
	public int getBookmarkPosition()
	{
		// Example: position 0 with raw duration 1500 at speed 1 returns 1500, while position 30
		// returns 30.
		return position > 0 ? position : getDuration();
	}

	/**
	 * The id of the programme a stream started from a play bill plays; null otherwise.
	 */
	public String getProgramId()
	{
		return source instanceof HuaweiPlayBill ? ((HuaweiPlayBill) source).getId() : null;
	}

	public Object getExtra()
	{
		return extra;
	}

	public PlayerStream setSubtitle(String subTitle)
	{
		this.subtitle = subTitle;
		return this;
	}

	public String getContentId()
	{
		return contentId;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	public String getSubtitle()
	{
		return subtitle;
	}

	public PlayerStream setSource(Object source)
	{
		this.source = source;
		return this;
	}

	public String getLabel()
	{
		return label;
	}

	public PlayerStream setDescription(String description)
	{
		this.description = description;
		return this;
	}

	public Object getSource()
	{
		return source;
	}

	/**
	 * Switches the stream to local playback: url points at the downloaded file, license bytes and
	 * stream keys come from the download, and offline becomes true, which sends buildPlayerItem
	 * down its offline branch. streamUrl and playUrl keep what resolveUrls set earlier.
	 */
	public void attachDownload(Download download)
	{
		this.download = download;
		this.url = "file://" + download.getFile().getAbsolutePath();
		this.offlineLicense = download.getData();
		this.streamKeys = SerializableStreamKey.fromList(download.getStreamKeys());
		this.offline = true;
	}

	public String getDescription()
	{
		return description;
	}

	public PlayerStream setChannelBound(boolean channelBound)
	{
		this.channelBound = channelBound;
		return this;
	}

	public Download getDownload()
	{
		// Null unless attachDownload has run.
		return download;
	}

	public PlayerStream setPlaybackSpeed(float playbackSpeed)
	{
		this.playbackSpeed = playbackSpeed;
		return this;
	}

	public float getPlaybackSpeed()
	{
		return playbackSpeed;
	}

	public PlayerStream setFeature(VodasFeature feature)
	{
		this.feature = feature;
		return this;
	}

	public VodasFeature getFeature()
	{
		return this.feature;
	}

	public PlayerStream setImageUrl(String imageUrl)
	{
		this.imageUrl = imageUrl;
		return this;
	}

	public String getImageUrl()
	{
		return imageUrl;
	}

	public void setInstantRestartStream(DownloadItem instantRestartStream)
	{
		this.instantRestartStream = instantRestartStream;
	}

	public DownloadItem getInstantRestartStream()
	{
		return instantRestartStream;
	}

	public PlayerStream setPrefetch(boolean prefetch)
	{
		this.prefetch = prefetch;
		return this;
	}

	public PlayerStream setWidevineLicenseUrl(String widevineLicenseUrl)
	{
		this.widevineLicenseUrl = widevineLicenseUrl;
		return this;
	}

	public byte[] getOfflineLicense()
	{
		// Null unless attachDownload has run.
		return offlineLicense;
	}

	public void setChannelLogoUrl(String channelLogoUrl)
	{
		this.channelLogoUrl = channelLogoUrl;
	}

	public String getWidevineLicenseUrl()
	{
		return widevineLicenseUrl;
	}

	public PlayerStream setTitle(String title)
	{
		this.title = title;
		return this;
	}

	public String getChannelLogoUrl()
	{
		return channelLogoUrl;
	}

	PlayerStream setSourceTitle(String sourceTitle)
	{
		this.sourceTitle = sourceTitle;
		return this;
	}

	@Override
	public String toString()
	{
		// Includes only the title and content type.
		return String.format("PlayerStream -> name: %s, type: %s", title, contentType);
	}
}
