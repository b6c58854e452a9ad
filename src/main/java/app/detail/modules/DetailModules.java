/*
 * Builds the ordered module list for a programme detail screen from a HuaweiPlayBill, and works
 * out the recording state and type that drive its recording controls. buildDetailModules is the
 * entry point. It reads cached OTT and IPTV channel data through ServiceLocator.huaweiService and
 * session capabilities through ServiceLocator.sessionManager, then appends header, message,
 * action-button and info modules in a fixed order. getRecordState inspects the programme's PVR
 * contents, and getRecordType combines that state with channel and capability checks.
 * buildInfoModules and addDetailSections produce the metadata rows, which are skipped on tablets
 * unless showAll is set.
 */
package app.detail.modules;

import android.app.Activity;
import android.text.TextUtils;

import de.meldalio.entertaintv.services.definition.EntertainTvServices;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiAudioAttribute;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiChannel;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPlayBill;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiVideoAttribute;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiPvrContent;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiPvrSettings;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiPvrStatus;
import de.meldalio.entertaintv.smartphone.components.DetailBlurController;
import de.meldalio.entertaintv.smartphone.components.OnRecordingsChangedListener;
import de.meldalio.entertaintv.smartphone.model.RecordState;
import de.meldalio.entertaintv.smartphone.model.RecordType;
import de.meldalio.entertaintv.smartphone.modules.modules.details.RecordingStateModule;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.ChannelAvailabilityChecker;
import de.meldalio.entertaintv.smartphone.utils.ChannelHelper;
import de.meldalio.entertaintv.smartphone.utils.EpisodeTitleFormatter;
import de.meldalio.entertaintv.smartphone.utils.KeyValue;
import de.meldalio.entertaintv.smartphone.utils.LocalNetworkConstants;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;

import app.core.ServiceLocator;
import app.resources.DimenResources;
import app.resources.LayoutIds;
import app.resources.StringResources;

import app.modules.BitmapModule;
import app.modules.BlurPositionTag;
import app.modules.ModuleGridLayoutManager;
import app.modules.SpacerModule;
import app.modules.TitleModule;
import app.modules.TitlePositionModule;

import app.tvdetail.BookingAlertModule;
import app.tvdetail.PlayBillHeaderModule;
import app.tvdetail.RecordButton;
import app.tvdetail.ShiftToTvButton;
import app.tvdetail.TopContainerModule;
import app.tvdetail.WatchLiveButton;

import hu.sydator.commons.widgets.modular.Module;

import app.services.CapabilityChecker;

import time.Clock;

import ui.details.DetailDescriptionView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Builds and evaluates the module list for the TV detail screen.
 */
public class DetailModules {

  /**
   * Returns the booking state of the play bill's channel, or null when it is bookable.
   */
  private static LocalNetworkConstants.BookingState getBookingState(HuaweiPlayBill playbill) {
    // The checker loads the channel and runs evaluateBooking before its result is read; a bookable
    // channel maps to null, so callers test only for a non-null state.
    String channelId = playbill.getChannelid();
    ChannelAvailabilityChecker checker = new ChannelAvailabilityChecker()
        .loadOttAndIptvChannels(channelId);
    checker.evaluateBooking();
    return checker.isBookable() ? null : checker.getBookingState();
  }

  /**
   * True only when nPVR is available for this programme on the cached OTT channel and the OTT
   * service reports recording available for that channel; the nPVR check rejects a missing channel
   * first.
   */
  public static boolean isOttRecordingAvailable(HuaweiPlayBill playbill) {
    final EntertainTvServices services = ServiceLocator.huaweiService;
    HuaweiChannel channel = services.channel().ott().getCachedChannelById(playbill.getChannelid());
    return isOttNpvrAvailable(playbill) && services.channel().ott().isRecordingAvailable(channel);
  }

  /**
   * IPTV counterpart: cPVR must be available for the programme on the cached IPTV channel, and
   * that channel must report recording available.
   */
  public static boolean isIptvRecordingAvailable(HuaweiPlayBill playbill) {
    final EntertainTvServices services = ServiceLocator.huaweiService;
    HuaweiChannel channel = services.channel().iptv().getCachedChannelById(playbill.getChannelid());
    return isIptvCpvrAvailable(playbill) && services.channel().iptv().isRecordingAvailable(channel);
  }

  public static boolean isOttNpvrAvailable(HuaweiPlayBill playbill) {
    final EntertainTvServices services = ServiceLocator.huaweiService;
    HuaweiChannel channel = services.channel().ott().getCachedChannelById(playbill.getChannelid());
    return channel != null && services.channel().ott().isNpvrAvailable(channel, playbill);
  }

  public static boolean isIptvCpvrAvailable(HuaweiPlayBill playbill) {
    final EntertainTvServices services = ServiceLocator.huaweiService;
    HuaweiChannel channel = services.channel().iptv().getCachedChannelById(playbill.getChannelid());
    return channel != null && services.channel().iptv().isCpvrAvailable(channel, playbill);
  }

  /**
   * A channel counts as unavailable when the cached OTT list is empty or has no channel whose
   * content id equals the programme's channel id.
   */
  private static boolean isChannelUnavailable(HuaweiPlayBill playbill) {
    List<HuaweiChannel> channels = ServiceLocator.huaweiService.channel().ott().getCachedChannelList();
    if (AppUtils.isEmptyCollection(channels)) {
      return true;
    }
    for (HuaweiChannel channel : channels) {
      if (channel.getContentId().equals(playbill.getChannelid())) {
        return false;
      }
    }
    return true;
  }

  /**
   * OTT-only means the OTT channel is booked but not valid for this device; buildDetailModules
   * shows the rights-restriction message for it.
   */
  private static boolean isOttOnlyChannel(HuaweiPlayBill playbill) {
    final EntertainTvServices services = ServiceLocator.huaweiService;
    HuaweiChannel ottChannel = services.channel().ott().getCachedChannelById(playbill.getChannelid());
    return ChannelHelper.isOttChannelBooked(ottChannel) && !ChannelHelper.isValidForDevice(ottChannel);
  }

  public static List<Module> buildInfoModules(HuaweiPlayBill playbill) {
    List<Module> movies = new ArrayList<>();

    // The BlurPositionTag is added before the detail sections, so every info list starts with this
    // marker.
    movies.add(new BlurPositionTag());

    addDetailSections(movies, playbill);

    return movies;
  }

  private static int compareByBeginTimeDesc(HuaweiPvrContent lContent, HuaweiPvrContent rContent) {
    // The operands are swapped so later begin times sort first; after sorting, index 0 is the
    // newest content.
    return rContent.getBeginTime().compareTo(lContent.getBeginTime());
  }

  public static RecordState getRecordState(HuaweiPlayBill playbill) {
    // A programme that has already ended never shows a recording state.
    if (playbill.getEndMillis() < Clock.getInstance().currentTimeMillis()) {
      return RecordState.NONE;
    }

    final EntertainTvServices services = ServiceLocator.huaweiService;
    HuaweiPvrContent huaweiPvrContent = services.pvr()
        .getPvrContentByProgramId(playbill.getId(), false);

    if (huaweiPvrContent != null) {
      // Finished, pending-deletion and stopped recordings count as not recorded.
      if (huaweiPvrContent.getStatus() == HuaweiPvrStatus.RECORDED_SUCCESSFULLY
          || huaweiPvrContent.getStatus() == HuaweiPvrStatus.TO_BE_DELETED
          || huaweiPvrContent.isStopped()) {
        return RecordState.NONE;
      }

      // Only the first sub-task is inspected.
      HuaweiPvrContent subTaskContent = null;
      if (!AppUtils.isEmptyCollection(huaweiPvrContent.getSubTasks())) {
        subTaskContent = huaweiPvrContent.getSubTasks().get(0);
      }

      // Content with a period task id still counts as non-periodic when its repeat plan is missing
      // or has an overtime value.
      boolean notPeriodic = TextUtils.isEmpty(huaweiPvrContent.getPeriodPvrTaskId());
      if (!notPeriodic) {
        HuaweiPvrContent repeatPlan =
            services.pvr().getPeriodicPvrContent(huaweiPvrContent.getPeriodPvrTaskId());
        notPeriodic = repeatPlan == null || !TextUtils.isEmpty(repeatPlan.getOvertime());
      }

      // A non-periodic content that is still recording, or whose first sub-task is, is a single
      // recording.
      if (notPeriodic
          && (huaweiPvrContent.getStatus() == HuaweiPvrStatus.STILL_RECORDING
          || subTaskContent != null && subTaskContent.getStatus() == HuaweiPvrStatus.STILL_RECORDING)) {
        return RecordState.SINGLE;
      }

      if (notPeriodic && huaweiPvrContent.getStatus() == HuaweiPvrStatus.STILL_RECORDING
          || notPeriodic && subTaskContent != null && subTaskContent.getStatus() == HuaweiPvrStatus.STILL_RECORDING) {
        return RecordState.SINGLE;
      }
    }

    // A periodic recording gives MULTI when the first entry from getPvrContentsByLatestPvr has a
    // non-empty pvr list, or else when getPvrContentsByPvrList returns any content.
    List<HuaweiPvrContent> huaweiPeriodicPvrContentList =
        services.pvr().getPvrContentsByLatestPvr(playbill.getId());
    if (!AppUtils.isEmptyCollection(huaweiPeriodicPvrContentList) && !AppUtils
        .isEmptyCollection(!huaweiPeriodicPvrContentList.isEmpty() ? huaweiPeriodicPvrContentList.get(0).getPvrList() : null)) {
      return RecordState.MULTI;
    }
    huaweiPeriodicPvrContentList = services.pvr().getPvrContentsByPvrList(playbill.getId());
    if (!AppUtils.isEmptyCollection(huaweiPeriodicPvrContentList)) {
      return RecordState.MULTI;
    }

    // As a last resort, the newest content by begin time decides: planned or recording gives
    // SINGLE, anything else NONE.
    List<HuaweiPvrContent> contentList = services.pvr().getPvrContents(playbill.getId());
    if (!AppUtils.isEmptyCollection(contentList)) {
      Collections.sort(contentList, DetailModules::compareByBeginTimeDesc);
      HuaweiPvrContent content = contentList.get(0);
      return content.isPlannedOrRecording() ? RecordState.SINGLE : RecordState.NONE;
    }

    return RecordState.NONE;
  }

  public static RecordType getRecordType(HuaweiPlayBill playBill, RecordState recordState) {
    CapabilityChecker checker = ServiceLocator.sessionManager;
    final EntertainTvServices services = ServiceLocator.huaweiService;
    HuaweiChannel ottChannel =
        services.channel().ott().getCachedChannelById(playBill.getChannelid());
    HuaweiChannel iptvChannel =
        services.channel().iptv().getCachedChannelById(playBill.getChannelid());

    // OTT recording needs the nPVR capability, a cached OTT channel, live STB capability or a
    // booked OTT channel, and both nPVR and recording availability. IPTV recording needs STB
    // recording and live STB access, a booked IPTV channel, and both cPVR and recording
    // availability.
    boolean npvrAvailable =
        ottChannel != null && services.channel().ott().isNpvrAvailable(ottChannel, playBill);
    boolean ottRecordingEnabled = checker.hasNpvr();
    boolean iptvRecordingEnabled = checker.hasStbRecordingAccess();
    boolean iptvLiveEnabled = checker.hasLiveStbAccess();

    boolean isOttRecordingAvailable =
        npvrAvailable && services.channel().ott().isRecordingAvailable(ottChannel);
    boolean isIptvRecordingAvailable =
        iptvChannel != null && services.channel().iptv().isRecordingAvailable(iptvChannel)
            && services.channel().iptv().isCpvrAvailable(iptvChannel, playBill);
    boolean isOttSupported = checker.canWatchLiveStb() || ChannelHelper.isOttChannelBooked(ottChannel);

    boolean isOttRecordingPossible = ottRecordingEnabled && ottChannel != null
        && isOttSupported
        && isOttRecordingAvailable;

    boolean isIptvRecordingPossible =
        iptvRecordingEnabled && ChannelHelper.isIptvChannelBooked(iptvChannel)
            && isIptvRecordingAvailable
            && iptvLiveEnabled;

    // Recording controls apply only to programmes that are on air or in the future and have at
    // least one possible recording path; otherwise null is returned and buildDetailModules adds no
    // record button.
    boolean isRecording = (playBill.isOnAir() || playBill.isInFuture()) && (isOttRecordingPossible || isIptvRecordingPossible);

    // NONE is checked first, so an unrecorded programme gives NOT_RECORDING whether on air or
    // upcoming; an on-air programme in state SINGLE gives RECORDING_NOW.
    if (isRecording && recordState == RecordState.NONE) {
      return RecordType.NOT_RECORDING;
    } else if (isRecording && playBill.isOnAir()) {
      return RecordType.RECORDING_NOW;
    } else if (isRecording && playBill.isInFuture()) {
      return RecordType.RECORD_IN_FUTURE;
    }

    return null;
  }

  private static boolean isIptvLiveAvailable(HuaweiPlayBill playBill) {
    CapabilityChecker checker = ServiceLocator.sessionManager;
    // Shift-to-TV needs the programme on air, STB recording access, remote-control capability and
    // a booked IPTV channel.
    return playBill.isOnAir() && checker.hasStbRecordingAccess() && checker.canUseRemoteControl() && ChannelHelper
        .isIptvChannelBooked(ServiceLocator.huaweiService.channel().iptv().getCachedChannelById(playBill.getChannelid()));
  }

  private static boolean isRecordableLive(HuaweiPlayBill playBill, HuaweiChannel ottChannel) {
    // In-app live watching is offered only when live STB watching is not possible and the OTT
    // channel is booked.
    return playBill.isOnAir() && !ServiceLocator.sessionManager.canWatchLiveStb() && ChannelHelper.isOttChannelBooked(ottChannel);
  }

  private static boolean isInstantRestartAvailable(HuaweiChannel ottChannel) {
    return ServiceLocator.huaweiService.channel().ott().isInstantRestartAvailable(ottChannel);
  }

  /**
   * Appends the section header, then rows in this order: description, season and episode, original
   * title, genres, channel, countries, year, audio languages, subtitles, audio quality and an
   * optional note.
   */
  private static void addDetailSections(List<Module> modules, HuaweiPlayBill playbill) {
    String detailSection = LocalizedText.getResourceText(StringResources.details_section_details);
    modules.add((new TitleModule(detailSection)).setLayoutId(LayoutIds.detail_info_title).setTag("tag_detail_description")
        .setContentDescription(LocalizedText.getFormattedContentDescription(StringResources.cd_detail_section_header, KeyValue.ofSingle("title", detailSection))));

    if (!TextUtils.isEmpty(playbill.getIntroduce())) {
      modules.add(new DetailDescriptionView(playbill.getIntroduce()));
    }

    // The season and episode row appears only when both values are present.
    if (!TextUtils.isEmpty(playbill.getSeasonNum()) && !TextUtils.isEmpty(playbill.getSubNum())) {
      DetailListBuilder.addInfoRow(modules, StringResources.details_section_season_episode,
          LocalizedText.getFormattedResource(StringResources.asset_series_season_episode_comma, (new KeyValue.Builder()).add("season", playbill.getSeasonNum())
              .add("episode", playbill.getSubNum()).build()), false);
    }

    DetailListBuilder.addInfoRow(modules, StringResources.details_section_original_title, playbill.getName(), false);
    String genres = playbill.getGenres();
    // Genres arrive comma-separated and get a space after each comma, so "Drama,Crime" becomes
    // "Drama, Crime".
    if (genres != null) {
      genres = genres.replace(",", ", ");
    }
    DetailListBuilder.addInfoRow(modules, StringResources.details_meta_genres, genres, false);

    List<HuaweiChannel> channels = ServiceLocator.huaweiService.channel().ott().getCachedChannelList();
    // The channel name comes from the cached OTT list, and no row is added when no channel
    // matches.
    if (!AppUtils.isEmptyCollection(channels)) {
      for (HuaweiChannel channel : channels) {
        if (channel.getContentId().equals(playbill.getChannelid())) {
          DetailListBuilder.addInfoRow(modules, StringResources.details_section_sender, channel.getName(), false);
          break;
        }
      }
    }

    if (!TextUtils.isEmpty(playbill.getCountry())) {
      // Each comma-separated code serves as both the language and the country of a Locale and is
      // shown as a German country name.
      String[] lCodes = playbill.getCountry().split(",");
      List<String> lCountries = new ArrayList<>();

      for (String code : lCodes) {
        lCountries.add((new Locale(code, code)).getDisplayCountry(Locale.GERMAN));
      }

      DetailListBuilder.addJoinedInfoRow(modules, StringResources.details_section_country, lCountries, ", ", false);
    }

    DetailListBuilder.addInfoRow(modules, StringResources.details_section_year, playbill.getProduceYear(), false);

    boolean showNoteIcon = false;
    List<String> languageNamesList;
    // Audio language codes are mapped to names, dropping empty names and duplicates while keeping
    // first-seen order.
    if (!AppUtils.isEmptyCollection(playbill.getAudioAttribute())) {
      languageNamesList = new ArrayList<>();
      for (HuaweiAudioAttribute attribute : playbill.getAudioAttribute()) {
        String name = ServiceLocator.huaweiService.general().getNameForCode(attribute.getLanguage());
        if (!TextUtils.isEmpty(name) && !languageNamesList.contains(name)) {
          languageNamesList.add(name);
        }
      }
      // The results of addJoinedInfoRow for the languages and quality rows decide whether the note
      // block is appended at the end.
      showNoteIcon = DetailListBuilder.addJoinedInfoRow(modules, StringResources.details_section_languages, languageNamesList, ", ", true);
    }

    HuaweiVideoAttribute videoAttribute = playbill.getVideoAttribute();
    if (videoAttribute != null) {
      DetailListBuilder.addJoinedInfoRow(modules, StringResources.details_section_subtitles, videoAttribute.getSubtitleLanguages(), ", ", false);
    }

    if (!AppUtils.isEmptyCollection(playbill.getAudioAttribute())) {
      languageNamesList = new ArrayList<>();
      for (HuaweiAudioAttribute attribute : playbill.getAudioAttribute()) {
        // The quality row lists each distinct audio mix with its first letter capitalized.
        String name = AppUtils.capitalizeFirst(attribute.getMix());
        if (!languageNamesList.contains(name)) {
          languageNamesList.add(name);
        }
      }
      // The |= keeps a true result from the languages row.
      showNoteIcon |= DetailListBuilder.addJoinedInfoRow(modules, StringResources.details_section_quality, languageNamesList, ", ", true);
    }

    if (showNoteIcon) {
      modules.add((new SpacerModule(DimenResources.detail_note_padding_top)).setBackgroundColor(AppUtils.getBackgroundColor()));
      modules.add((new TitleModule(StringResources.detail_not_available_note)).setLayoutId(LayoutIds.detail_info_content));
    }
  }

  /**
   * Builds the module list - the modules are:
   *
   * <ul>
   * <li>top container
   * <li>(channel logo)
   * <li>title
   * <li>playbill header
   * <li>(info message)
   * <li>(booking alert, or watch live / restart)
   * <li>(record)
   * <li>(shift to TV)
   * <li>(description(s))
   * <li>bottom spacer
   * </ul>
   */
  public static List<Module> buildDetailModules(Activity activity,
      HuaweiPlayBill playbill, HuaweiPvrSettings pvrSettings,
      DetailBlurController detailBlurController,
      OnRecordingsChangedListener onRecordingsChangedListener,
      boolean ottIntoFullscreen, boolean showAll) {
    final List<Module> modules = new ArrayList<>();

    // Both flags are computed once and reused for the info message, the watch-live branch and the
    // record button.
    boolean isOttRecordingAvailable = isOttRecordingAvailable(playbill);
    boolean isOttOnlyChannel = isOttOnlyChannel(playbill);

    modules.add(new TopContainerModule(playbill, ottIntoFullscreen).setTag("tag_top_container"));
    final EntertainTvServices services = ServiceLocator.huaweiService;

    String channelLogoUrl =
        ChannelHelper.formatText(playbill.getChannelLogoUrl(services.channel().all().getCachedChannelList()));
    // Without a logo no blurred image is added, and RecordingStateModule learns this through its
    // last argument.
    if (!TextUtils.isEmpty(channelLogoUrl)) {
      modules.add(new BitmapModule.BlurredImageLoader(channelLogoUrl, detailBlurController));
    }

    // The state is computed once and shared by RecordingStateModule and getRecordType.
    RecordState recordState = DetailModules.getRecordState(playbill);
    modules.add(new TitlePositionModule());

    modules.add(new RecordingStateModule(EpisodeTitleFormatter.fromPlayBill(playbill), recordState,
        TextUtils.isEmpty(channelLogoUrl)));

    modules.add(new PlayBillHeaderModule(playbill));

    // At most one message is shown, chosen by priority: OTT rights restriction, then a channel
    // missing from the OTT list, then a programme that cannot be recorded; 0 means no message.
    int messageText = 0;
    if (isOttOnlyChannel) {
      messageText = StringResources.info_message_content_right_restriction_for_OTT;
    } else if (isChannelUnavailable(playbill)) {
      messageText = StringResources.details_channel_only_for_stb;
    } else if (!isOttRecordingAvailable) {
      messageText = StringResources.details_program_cannot_be_recorded;
    }

    if (messageText != 0) {
      modules.add(new TitleModule(messageText)
          .setLayoutId(LayoutIds.module_info_text_with_icon));
    }

    modules.add(new SpacerModule(DimenResources.detail_first_partner_margin_top));

    LocalNetworkConstants.BookingState bookingState = getBookingState(playbill);
    HuaweiChannel channel = services.channel().ott().getCachedChannelById(playbill.getChannelid());

    // A non-null booking state replaces the watch-live buttons with a booking alert.
    if (bookingState != null) {
      modules.add(new BookingAlertModule(bookingState));
    } else if (
        !isOttOnlyChannel &&
            isRecordableLive(playbill, channel)) {
      modules.add(new WatchLiveButton(playbill, activity));
      // The restart variant is added after the plain watch-live button, and only when instant
      // restart is available.
      if (isInstantRestartAvailable(channel)) {
        modules.add(new WatchLiveButton(playbill, activity)
            .withRestart());
      }
    }

    RecordType recordType = DetailModules.getRecordType(playbill, recordState);
    // The record button needs a record type and either OTT recording availability or an activated
    // set-top box in the PVR settings.
    if (recordType != null
        && (isOttRecordingAvailable || pvrSettings.isSetTopBoxActivated())
    ) {
      modules.add(new RecordButton(activity, playbill, pvrSettings, recordType, onRecordingsChangedListener));
    }

    if (isIptvLiveAvailable(playbill)) {
      modules.add(new ShiftToTvButton(activity, playbill));
    }

    // description information
    if (!AppUtils.isTablet() || showAll) {
      modules.addAll(buildInfoModules(playbill));
    }

    // bottom spacer
    modules.add(new ModuleGridLayoutManager(LayoutIds.module_background_spacer));

    return modules;
  }

}
