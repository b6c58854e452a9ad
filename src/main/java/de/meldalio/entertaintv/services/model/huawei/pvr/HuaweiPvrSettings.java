/*
 * Builds and holds the recording options for one recording. Most options are kept as strings in a
 * key-value map that the getters and setters read and write, while the signal source, the source
 * content, the option list and the type flags live in plain fields. fromPvr starts from a copy of
 * default settings and stores the content's type. It then sets the mobile and receiver flags
 * through initType, fills quality, padding, time mode, signal source and delete mode, and lists
 * which options it filled. Equality and hash use only the map, so two objects with the same stored
 * keys are equal even if their flags or signal source differ.
 */
package de.meldalio.entertaintv.services.model.huawei.pvr;

import android.text.TextUtils;

import logging.Logger;

import de.meldalio.entertaintv.services.model.KeyValueMap;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPhysicalChannel;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPlayBill;
import de.meldalio.entertaintv.services.util.ServiceTools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class HuaweiPvrSettings implements Serializable {

    public static final int SERIES_TIME_MODE_ALL_OF_THE_DAY = 0;
    public static final int SERIES_TIME_MODE_ALL_OF_THIS_OR_NEWER = 1;
    public static final int SERIES_TIME_MODE_EPISODE = 2;

    public static final int PVR_TYPE_RECEIVER = 1;
    public static final int PVR_TYPE_MOBILE = 2;
    public static final int PVR_TYPE_MIXED = 3;

    public static final int CLOUD_QUALITY_SD = 0;
    public static final int CLOUD_QUALITY_HD = 1;

    public static final int RECEIVER_QUALITY_SD = 0;
    public static final int RECEIVER_QUALITY_BEST_HD = 1;
    public static final int RECEIVER_QUALITY_BEST_UHD = 2;

    public static final int DELETE_MODE_AUTO = 0;
    public static final int DELETE_MODE_MANUAL = 1;
    public static final int DELETE_MODE_5 = 5;
    public static final int DELETE_MODE_10 = 10;

    public static final int RECEIVER_SIGNAL_SOURCE_IPTV = 0;
    public static final int RECEIVER_SIGNAL_SOURCE_SAT = 1;

    private static final long serialVersionUID = -1467976336832687108L;

    /**
     * Fixed-size list that getExtraOptionTypes returns when no list was set, so callers must not
     * add to it.
     */
    private static final List<RecordingOptionType> ALL_TYPES = Arrays.asList(
            RecordingOptionType.SERIES_TIME_MODE,
            RecordingOptionType.CLOUD_QUALITY,
            RecordingOptionType.RECEIVER_QUALITY,
            RecordingOptionType.RECEIVER_SIGNAL_SOURCE,
            RecordingOptionType.PRE_PADDING,
            RecordingOptionType.POST_PADDING,
            RecordingOptionType.DELETE_MODE
            );

    /**
     * Holds every stored option as a string under its key. putValue creates it on first write, and
     * it is the only state that equals and hashCode compare.
     */
    private KeyValueMap extensionInfo;

    /**
     * Options that fromPvr actually filled; null until fromPvr sets it.
     */
    private List<RecordingOptionType> extraOptionTypes;
    private HuaweiPvrContent pvr;
    /**
     * Kept outside the map, so copy and equals ignore it; 0 means IPTV.
     */
    private int receiverSignalSource;

    /**
     * isTypeInitialized decides whether isMobile and isReceiver trust the two recording flags or
     * fall back to the stored type. hasOtt and canManageStb are kept so setPvrType can rerun
     * initType.
     */
    private boolean isMobileRecording;
    private boolean isReceiverRecording;
    private boolean isTypeInitialized;
    private boolean hasOtt;
    private boolean canManageStb;

    /**
     * Keeps only auto (0) and manual (1); any other mode becomes auto, e.g. 10 returns 0.
     */
    public static int checkValidSingleRecordingDeleteMode(int deleteMode) {
        if (deleteMode == DELETE_MODE_AUTO || deleteMode == DELETE_MODE_MANUAL) {
            return deleteMode;
        }

        return DELETE_MODE_AUTO;
    }

    /**
     * The box counts as activated only if defaultSettings carries the master set-top box entry,
     * since initType reads it from the copy. When onlyGeneralSettings is true and the recording is
     * not a scheduled series, only post padding and delete mode are filled.
     */
    public static HuaweiPvrSettings fromPvr(HuaweiPvrContent pvr, HuaweiPvrSettings defaultSettings, boolean onlyGeneralSettings, boolean hasSetTopBox, boolean hasOtt, HuaweiPlayBill programDetail, List<HuaweiPhysicalChannel> stbChannelInfos, List<HuaweiPhysicalChannel> otterChannelInfos) {
        HuaweiPvrSettings pvrSettings = defaultSettings.copy();

        // Type, quality and sub-tasks come from the latest task when the content has one, else
        // from the content itself; padding, delete mode and time mode still read the outer
        // content.
        HuaweiPvrContent targetPvr = pvr.getLatestPvrTask() == null ? pvr : pvr.getLatestPvrTask();
        String seriesId = programDetail.getSeriesId();
        boolean isSeries = !TextUtils.isEmpty(seriesId);
        boolean isScheduledSeriesRecording = pvr.isScheduledSeriesRecording();
        pvrSettings.setOneClickRecordingEnabled(false);
        // Stored before initType so its fallback branch can read it. On a fresh copy
        // isTypeInitialized is false, so setPvrType does not rerun initType here.
        pvrSettings.setPvrType(targetPvr.getType().getIntValue());
        // A fresh mutable list; without it getExtraOptionTypes would hand back the fixed ALL_TYPES
        // list and the adds below would throw UnsupportedOperationException.
        pvrSettings.extraOptionTypes = new ArrayList<>();
        pvrSettings.pvr = pvr;
        pvrSettings.initType(hasOtt, hasSetTopBox, targetPvr);

        // Counts as single only when there is no list of recordings and no periodic task id;
        // either one marks it as a series.
        if (ServiceTools.isEmpty(pvr.getPvrList()) && TextUtils.isEmpty(pvr.getPeriodPvrTaskId())) {
            pvrSettings.setSingle();
        } else {
            pvrSettings.setSeries();
        }

        if (!onlyGeneralSettings || isScheduledSeriesRecording) {
            HuaweiPvrContent subNpvr = targetPvr.getSubTask(HuaweiPvrType.NPVR);
            HuaweiPvrContent subCpvr = targetPvr.getSubTask(HuaweiPvrType.CPVR);

            if (isSeries) {
                int timeMode = pvr.getTimeMode();
                // Mode 1 is kept only for series with seasons; e.g. mode 1 on a series without
                // seasons is stored as 0.
                pvrSettings.setSeriesTimeMode(timeMode == SERIES_TIME_MODE_ALL_OF_THIS_OR_NEWER && programDetail.getSeriesType() != SeriesType.SERIES_WITH_SEASONS ? SERIES_TIME_MODE_ALL_OF_THE_DAY : timeMode);
                pvrSettings.getExtraOptionTypes().add(RecordingOptionType.SERIES_TIME_MODE);
            }

            if (hasSetTopBox && pvrSettings.isReceiver()) {
                int definition = pvrSettings.getReceiverQuality();
                // A plain CPVR task gives its own definition and a MULTI task gives its CPVR
                // sub-task's; otherwise the stored default stays.
                if (targetPvr.getType() == HuaweiPvrType.CPVR) {
                    definition = targetPvr.getDefinition();
                }

                if (targetPvr.getType() == HuaweiPvrType.MULTI && subCpvr != null) {
                    definition = subCpvr.getDefinition();
                }

                // Definition 0 or no channel info skips the search. Otherwise, e.g. a requested 2
                // with channels at 0 and 1 yields 1.
                int bestPossibleLevel = definition == 0 || ServiceTools.isEmpty(stbChannelInfos)
                        ? definition
                        : getBestAvailableRecordingQuality(stbChannelInfos, definition);

                pvrSettings.setReceiverQuality(bestPossibleLevel);
                pvrSettings.getExtraOptionTypes().add(RecordingOptionType.RECEIVER_QUALITY);
            }

            if (hasOtt && pvrSettings.isMobile()) {
                // Same choice as for the receiver, using the NPVR task or sub-task and the OTT
                // channel list.
                int definition = pvrSettings.getCloudQuality();
                if (targetPvr.getType() == HuaweiPvrType.NPVR) {
                    definition = targetPvr.getDefinition();
                }

                if (targetPvr.getType() == HuaweiPvrType.MULTI && subNpvr != null) {
                    definition = subNpvr.getDefinition();
                }

                int bestPossibleLevel = definition == 0 || ServiceTools.isEmpty(otterChannelInfos)
                        ? definition
                        : getBestAvailableRecordingQuality(otterChannelInfos, definition);

                pvrSettings.setCloudQuality(bestPossibleLevel);
                pvrSettings.getExtraOptionTypes().add(RecordingOptionType.CLOUD_QUALITY);
            }

            if (pvrSettings.isReceiver()) {
                String mediaId = pvr.getMediaId(HuaweiPvrType.CPVR);
                if (!TextUtils.isEmpty(mediaId)) {
                    // The first channel with a matching media id decides: no DVB info means IPTV,
                    // otherwise satellite. With no match the field keeps its prior value.
                    for (HuaweiPhysicalChannel physicalChannel : stbChannelInfos) {
                        if (mediaId.equals(physicalChannel.getMediaId())) {
                            pvrSettings.setReceiverSignalSource(physicalChannel.getDvbInfo() == null ? RECEIVER_SIGNAL_SOURCE_IPTV : RECEIVER_SIGNAL_SOURCE_SAT);
                            break;
                        }
                    }
                }
                pvrSettings.getExtraOptionTypes().add(RecordingOptionType.RECEIVER_SIGNAL_SOURCE);
            }

            pvrSettings.setPrePadding(pvr.getBeginOffset());
            pvrSettings.getExtraOptionTypes().add(RecordingOptionType.PRE_PADDING);
        }

        // Post padding and delete mode are set even when only general settings were asked for.
        pvrSettings.setPostPadding(pvr.getEndOffset());
        pvrSettings.getExtraOptionTypes().add(RecordingOptionType.POST_PADDING);

        int deleteMode = pvr.getDeleteMode();
        // Delete mode 2 keeps a fixed number of the latest episodes
        if (deleteMode == 2) {
            // e.g. a latest count of 5 maps to DELETE_MODE_5, and any other count maps to
            // DELETE_MODE_10.
            deleteMode = pvr.getLatestSeriesNum() == 5 ? DELETE_MODE_5 : DELETE_MODE_10;
        }

        pvrSettings.setDeleteMode(deleteMode);
        pvrSettings.getExtraOptionTypes().add(RecordingOptionType.DELETE_MODE);

        return pvrSettings;
    }

    /**
     * Returns the highest channel definition that does not exceed the requested one, starting from
     * SD. If no channel is above 0, the result is 0.
     */
    private static int getBestAvailableRecordingQuality(List<HuaweiPhysicalChannel> stbChannelInfos, int definition) {
        int bestPossibleLevel = RECEIVER_QUALITY_SD;
        for (HuaweiPhysicalChannel physicalChannelInfo : stbChannelInfos) {
            int currentLevel = physicalChannelInfo.getIntDefinition();
            if (currentLevel <= definition && currentLevel > bestPossibleLevel) {
                bestPossibleLevel = currentLevel;
            }
        }
        return bestPossibleLevel;
    }

    private String getExtensionInfoValue(String key) {
        return extensionInfo != null ? extensionInfo.get(key) : null;
    }

    private void putValue(String key, int value) {
        putValue(key, String.valueOf(value));
    }

    /**
     * Parsing null or non-numeric text gives 0, so a missing key reads as 0 in every int getter.
     */
    private int toIntValue(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Copies only the map, into a new map object. The flags, option list, content and signal
     * source start at their defaults.
     */
    public HuaweiPvrSettings copy() {
        HuaweiPvrSettings pvrSettings = new HuaweiPvrSettings();
        pvrSettings.extensionInfo = new KeyValueMap();

        if (extensionInfo != null) {
            pvrSettings.extensionInfo.putAll(extensionInfo);
        }

        return pvrSettings;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof HuaweiPvrSettings)) return false;
        HuaweiPvrSettings that = (HuaweiPvrSettings) o;
        return Objects.equals(extensionInfo, that.extensionInfo);
    }

    public int getCloudQuality() {
        return toIntValue(getExtensionInfoValue("RecCfgDefinitionNPVR"));
    }

    public int getDeleteMode() {
        return toIntValue(getExtensionInfoValue("RecCfgKeepMode"));
    }

    public KeyValueMap getExtensionInfo() {
        return extensionInfo;
    }

    public List<RecordingOptionType> getExtraOptionTypes() {
        // Falls back to all seven option types when fromPvr has not set a list.
        return extraOptionTypes == null ? ALL_TYPES : extraOptionTypes;
    }

    public String getMasterSetTopBoxId() {
        return getExtensionInfoValue("MasterSTB");
    }

    public int getPostPadding() {
        return toIntValue(getExtensionInfoValue("RecCfgPostPadding"));
    }

    public int getPrePadding() {
        return toIntValue(getExtensionInfoValue("RecCfgPrePadding"));
    }

    public HuaweiPvrContent getPvr() {
        return pvr;
    }

    public int getPvrType() {
        return toIntValue(getExtensionInfoValue("RecCfgPVRType"));
    }

    public int getReceiverQuality() {
        return toIntValue(getExtensionInfoValue("RecCfgDefinition"));
    }

    public int getReceiverSignalSource() {
        return receiverSignalSource;
    }

    public int getSeriesTimeMode() {
        return toIntValue(getExtensionInfoValue("RecCfgSeriesTimeMode"));
    }

    @Override
    public int hashCode() {
        return extensionInfo == null ? 0 : extensionInfo.hashCode();
    }

    /**
     * OTT without an activated box means mobile, and an activated box without OTT means receiver;
     * both of those cases store the type. Otherwise the flags come from the given content's type,
     * or from the stored type when content is null, and 3 sets both. The box counts as activated
     * when a master box id is stored.
     */
    public void initType(boolean hasOtt, boolean hasSetTopBox, HuaweiPvrContent pvr) {
        this.isTypeInitialized = true;
        this.hasOtt = hasOtt;

        canManageStb = hasSetTopBox && isSetTopBoxActivated();
        boolean isStbActivated = hasSetTopBox && isSetTopBoxActivated();

        if (hasOtt && !isStbActivated) {
            isMobileRecording = true;
            isReceiverRecording = false;
            putValue("RecCfgPVRType", PVR_TYPE_MOBILE);
        } else if (!hasOtt && isStbActivated) {
            isMobileRecording = false;
            isReceiverRecording = true;
            putValue("RecCfgPVRType", PVR_TYPE_RECEIVER);
        } else {
            int type = pvr == null ? getPvrType() : pvr.getType().getIntValue();
            isMobileRecording = type == PVR_TYPE_MOBILE || type == PVR_TYPE_MIXED;
            isReceiverRecording = type == PVR_TYPE_RECEIVER || type == PVR_TYPE_MIXED;
        }
    }

    public boolean isMobile() {
        if (isTypeInitialized) {
            return isMobileRecording;
        } else {
            Logger.logError("Type hasn't been initialized! Fix it!");
            int type = getPvrType();
            return type == PVR_TYPE_MOBILE || type == PVR_TYPE_MIXED;
        }
    }

    public boolean isOneClickRecordingEnabled() {
        return "1".equals(getExtensionInfoValue("RecCfgOneClickEnable"));
    }

    public boolean isReceiver() {
        if (isTypeInitialized) {
            return isReceiverRecording;
        } else {
            Logger.logError("Type hasn't been initialized! Fix it!");
            int type = getPvrType();
            return type == PVR_TYPE_RECEIVER || type == PVR_TYPE_MIXED;
        }
    }

    public boolean isSatSignal() {
        return receiverSignalSource == RECEIVER_SIGNAL_SOURCE_SAT;
    }

    public boolean isSeries() {
        // Matches any case, so the stored "Single" and "SERIES" values separate single and series
        // recordings.
        return "SERIES".equalsIgnoreCase(getExtensionInfoValue("RecCfgSingleOrSeries"));
    }

    public boolean isSetTopBoxActivated() {
        return !TextUtils.isEmpty(getMasterSetTopBoxId());
    }

    public void setCloudQuality(int quality) {
        putValue("RecCfgDefinitionNPVR", quality);
    }

    public void setDeleteMode(int deleteMode) {
        putValue("RecCfgKeepMode", deleteMode);
    }

    public void setOneClickRecordingEnabled(boolean isOneClick) {
        putValue("RecCfgOneClickEnable", isOneClick ? "1" : "0");
    }

    public void setPostPadding(int postPadding) {
        putValue("RecCfgPostPadding", postPadding);
    }

    public void setPrePadding(int prePadding) {
        putValue("RecCfgPrePadding", prePadding);
    }

    public void setPvrType(int pvrType) {
        putValue("RecCfgPVRType", pvrType);

        if (isTypeInitialized) {
            // Reruns the flag logic with no content, so when both OTT and an activated box are
            // present the new stored type sets the flags.
            initType(hasOtt, canManageStb, null);
        }
    }

    public void setReceiverQuality(int quality) {
        putValue("RecCfgDefinition", quality);
    }

    public void setReceiverSignalSource(int receiverSignalSource) {
        this.receiverSignalSource = receiverSignalSource;
    }

    public void setSeries() {
        putValue("RecCfgSingleOrSeries", "SERIES");
    }

    public void setSeriesTimeMode(int seriesTimeMode) {
        putValue("RecCfgSeriesTimeMode", seriesTimeMode);
    }

    public void setSingle() {
        putValue("RecCfgSingleOrSeries", "Single");
    }

    /**
     * Creates the map on first write, so a settings object built without copy can still store
     * values.
     */
    private void putValue(String key, String value) {
        if (extensionInfo == null)
            extensionInfo = new KeyValueMap();

        extensionInfo.put(key, value);
    }
}
