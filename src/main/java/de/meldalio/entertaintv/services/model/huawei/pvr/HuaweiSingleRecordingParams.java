/*
 * Collects the parameters of one single-recording request through chained setters and exposes them
 * through getters. Offsets and delete mode start at -1, strings start null and type starts at 0.
 * Begin and end time can be set either as ready strings or as timestamps formatted in UTC.
 */
package de.meldalio.entertaintv.services.model.huawei.pvr;

import de.meldalio.entertaintv.services.util.Utils;

public class HuaweiSingleRecordingParams {

    private HuaweiPvrManagementAction action;
    /**
     * -1 until set, which keeps it apart from auto (0) and manual (1).
     */
    private int deleteMode = -1;
    private boolean isRecordingOngoing;
    /**
     * Both offsets are -1 until set, so a padding of 0 differs from an unset one.
     */
    private int beginOffset = -1;
    private int endOffset = -1;
    /**
     * Held as text; the long overloads of setBeginTime and setEndTime write yyyyMMddHHmmss in UTC
     * into these fields.
     */
    private String beginTime;
    /**
     * The CPVR and NPVR parts each have their own media, sub-task and device ids, alongside the
     * generic mediaId, deviceId and pvrId fields.
     */
    private String cpvrMediaId;
    private String programId;
    private String channelId;
    private String npvrSubPvrId;
    private String language;
    private String npvrMediaId;
    private String cpvrDeviceId;
    private String deviceId;
    private String mediaId;
    private String cpvrSubPvrId;
    private String subtitle;
    private String endTime;
    private String pvrId;
    /**
     * Has no initializer, so it is 0 until setType is called.
     */
    private int type;

    public HuaweiPvrManagementAction getAction() {
        return action;
    }

    public int getBeginOffset() {
        return beginOffset;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getCpvrDeviceId() {
        return cpvrDeviceId;
    }

    public String getCpvrMediaId() {
        return cpvrMediaId;
    }

    public String getCpvrSubPvrId() {
        return cpvrSubPvrId;
    }

    public int getDeleteMode() {
        return deleteMode;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getEndOffset() {
        return endOffset;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getLanguage() {
        return language;
    }

    public String getMediaId() {
        return mediaId;
    }

    public String getNpvrMediaId() {
        return npvrMediaId;
    }

    public String getNpvrSubPvrId() {
        return npvrSubPvrId;
    }

    public String getProgramId() {
        return programId;
    }

    public String getPvrId() {
        return pvrId;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getType() {
        return type;
    }

    /**
     * False unless setRecordingOngoing was called with true.
     */
    public boolean isRecordingOngoing() {
        return isRecordingOngoing;
    }

    /**
     * Every setter returns this, so calls chain, e.g. new
     * HuaweiSingleRecordingParams().setPvrId(id).setDeleteMode(0).
     */
    public HuaweiSingleRecordingParams setAction(HuaweiPvrManagementAction action) {
        this.action = action;
        return this;
    }

    public HuaweiSingleRecordingParams setBeginOffset(int beginOffset) {
        this.beginOffset = beginOffset;
        return this;
    }

    /**
     * String form, stored as given with no formatting; a later call to either overload replaces
     * it.
     */
    public HuaweiSingleRecordingParams setBeginTime(String beginTime) {
        this.beginTime = beginTime;
        return this;
    }

    public HuaweiSingleRecordingParams setChannelId(String channelId) {
        this.channelId = channelId;
        return this;
    }

    public HuaweiSingleRecordingParams setCpvrDeviceId(String cpvrDeviceId) {
        this.cpvrDeviceId = cpvrDeviceId;
        return this;
    }

    public HuaweiSingleRecordingParams setCpvrMediaId(String cpvrMediaId) {
        this.cpvrMediaId = cpvrMediaId;
        return this;
    }

    public HuaweiSingleRecordingParams setCpvrSubPvrId(String cpvrSubPvrId) {
        this.cpvrSubPvrId = cpvrSubPvrId;
        return this;
    }

    /**
     * Stores the value as given; no check against the allowed modes happens here.
     */
    public HuaweiSingleRecordingParams setDeleteMode(int deleteMode) {
        this.deleteMode = deleteMode;
        return this;
    }

    public HuaweiSingleRecordingParams setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public HuaweiSingleRecordingParams setEndOffset(int endOffset) {
        this.endOffset = endOffset;
        return this;
    }

    public HuaweiSingleRecordingParams setEndTime(String endTime) {
        this.endTime = endTime;
        return this;
    }

    public HuaweiSingleRecordingParams setLanguage(String language) {
        this.language = language;
        return this;
    }

    public HuaweiSingleRecordingParams setMediaId(String mediaId) {
        this.mediaId = mediaId;
        return this;
    }

    public HuaweiSingleRecordingParams setNpvrMediaId(String npvrMediaId) {
        this.npvrMediaId = npvrMediaId;
        return this;
    }

    public HuaweiSingleRecordingParams setNpvrSubPvrId(String npvrSubPvrId) {
        this.npvrSubPvrId = npvrSubPvrId;
        return this;
    }

    public HuaweiSingleRecordingParams setProgramId(String programId) {
        this.programId = programId;
        return this;
    }

    public HuaweiSingleRecordingParams setPvrId(String pvrId) {
        this.pvrId = pvrId;
        return this;
    }

    public HuaweiSingleRecordingParams setRecordingOngoing(boolean recordingOngoing) {
        isRecordingOngoing = recordingOngoing;
        return this;
    }

    public HuaweiSingleRecordingParams setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    public HuaweiSingleRecordingParams setType(int type) {
        this.type = type;
        return this;
    }

    /**
     * Formats the timestamp in UTC as a 14-digit yyyyMMddHHmmss string into the same field as the
     * string setter, so whichever is called last wins.
     */
    public HuaweiSingleRecordingParams setBeginTime(long timestamp) {
        beginTime = Utils.formatTimestampUtc("yyyyMMddHHmmss", timestamp);
        return this;
    }

    /**
     * Works like the timestamp begin-time setter, for the end time.
     */
    public HuaweiSingleRecordingParams setEndTime(long timestamp) {
        endTime = Utils.formatTimestampUtc("yyyyMMddHHmmss", timestamp);
        return this;
    }
}
