/*
 * Holds one recording entry as parsed from JSON (the SerializedName annotations map the server's
 * key spellings onto the fields) and derives display and state values from it. An entry is a
 * single recording, a periodic series whose child entries sit in pvrList, or a MULTI entry whose
 * per-type sub-recordings sit in subTasks; most derived getters first look at their own fields and
 * then fall back to pvrList or subTasks. Times are strings turned into milliseconds by
 * Utils.getRecordingTimestamp, and the two offsets are minutes that widen the recorded window. The
 * copy constructor plus updateFromSubTask build per-type views (CPVR or NPVR) without touching the
 * original. Methods that walk pvrList are synchronized on the entry.
 */
package de.meldalio.entertaintv.services.model.huawei.pvr;

import com.google.gson.annotations.SerializedName;

import time.Clock;

import android.text.TextUtils;

import logging.Logger;

import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiCastsItem;
import de.meldalio.entertaintv.services.util.ServiceTools;
import de.meldalio.entertaintv.services.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class HuaweiPvrContent implements Serializable {

    /**
     * Fixed so serialized instances stay readable; changing it makes Java serialization reject
     * data written with the old value.
     */
    private static final long serialVersionUID = 1039035519495992433L;

    private static final String TAG = HuaweiPvrContent.class.getSimpleName();

    /**
     * Raw server time string; its millisecond form comes from getBeginTimeMillis, and several
     * sorts compare these strings directly.
     */
    private String beginTime;
    /**
     * Minutes of padding before beginTime; getStartTimeMillis subtracts it and the duration
     * getters add it.
     */
    private int beginOffset;
    /**
     * Minutes of padding after endTime, added by getDuration, getRealRecordLength and
     * getRecordingEndTime.
     */
    private int endOffset;
    private String channelName;
    private String channelId;
    private String channelNo;
    private String country;
    private int deleteMode;
    private String deviceId;
    private String endTime;
    @SerializedName("eventID")
    private String eventId;
    private String errorCode;
    private String externalCode;
    @SerializedName("foreignsn")
    private String foreignSn;
    List<String> genreIds;
    List<String> genreNames;
    private String introduce;
    private boolean isConflict;
    @SerializedName("isPltvtoPVR")
    private boolean isPltvToPvr;
    private boolean isShare;
    private boolean isWatched;
    private String mediaId;
    @SerializedName("periodPVRTaskId")
    private String periodPvrTaskId;
    List<HuaweiPvrPicture> pictures;
    List<HuaweiPvrPicture> channelPictures;
    private boolean playEnable;
    private String profileId;
    private String programId;
    @SerializedName("programRatingForeignSn")
    private String programRatingForeignSn;
    private String pvrId;
    private String subPvrId;
    private String pvrName;
    @SerializedName("ratingForeignsn")
    private String ratingForeignSn;
    private String ratingId;
    private int realRecordLength;
    private String seasonNum;
    private HuaweiPvrStatus status;
    private String subNum;
    private String subName;
    private HuaweiPvrType type;
    private List<HuaweiCastsItem> casts;
    private long bookmarkTime;
    private String channelCode;
    private int definition;
    private int dimension;
    private String lifetimeId;
    private String programCode;
    private String seriesId;
    /**
     * Filled from the JSON key "seriesID"; getSeriesId returns it only when seriesId is empty.
     */
    @SerializedName("seriesID")
    private String seriesIdFallback;
    private int alreadyUpdated;
    private String createTime;
    @SerializedName("effectivetime")
    private String effectiveTime;
    private int latestSeriesNum;
    private int maxSubTaskNum;
    private String overtime;
    @SerializedName("periodPVRTaskName")
    private String periodPvrTaskName;
    private int recordNum;
    private String selectedSeasonNum;
    private String selectedSubNum;
    private int seriesType;
    private int subPvrNum;
    private int timeMode;
    private int unWatchedNum;
    /**
     * Child recordings of a periodic or multi entry; replaceOrAddSubPvr and the synchronized
     * readers work on this list.
     */
    private List<HuaweiPvrContent> pvrList;
    /**
     * Per-type sub-recordings; getSubTask picks from here by HuaweiPvrType.
     */
    private List<HuaweiPvrContent> subTasks;
    /**
     * Only the value 1 counts as master copy (see isMasterCopy), which makes getRealRecordLength
     * compute the length from the times.
     */
    private int masterCopy;
    private int playedTimes;
    private String firstPlayTime;
    private String cachedDuration;
    private String subtitle;
    private String language;

    public HuaweiPvrContent() {
    }

    /**
     * Field-by-field copy: list fields get new ArrayLists so adding to or removing from the copy's
     * lists leaves this entry's lists untouched, but the elements, including child
     * HuaweiPvrContent objects, are shared.
     */
    public HuaweiPvrContent(HuaweiPvrContent content) {
        this.beginOffset = content.beginOffset;
        this.beginTime = content.beginTime;
        this.channelName = content.channelName;
        this.country = content.country;
        this.channelId = content.channelId;
        this.channelNo = content.channelNo;
        this.deviceId = content.deviceId;
        this.deleteMode = content.deleteMode;
        this.endOffset = content.endOffset;
        this.endTime = content.endTime;
        this.eventId = content.eventId;
        this.errorCode = content.errorCode;
        this.externalCode = content.externalCode;
        this.foreignSn = content.foreignSn;
        this.genreIds = copyIfNotNull(content.genreIds);
        this.genreNames = copyIfNotNull(content.genreNames);
        this.introduce = content.introduce;
        this.isConflict = content.isConflict;
        this.isPltvToPvr = content.isPltvToPvr;
        this.isShare = content.isShare;
        this.isWatched = content.isWatched;
        this.mediaId = content.mediaId;
        this.periodPvrTaskId = content.periodPvrTaskId;
        this.pictures = copyIfNotNull(content.pictures);
        this.channelPictures = copyIfNotNull(content.channelPictures);
        this.playEnable = content.playEnable;
        this.profileId = content.profileId;
        this.programId = content.programId;
        this.programRatingForeignSn = content.programRatingForeignSn;
        this.pvrId = content.pvrId;
        this.subPvrId = content.subPvrId;
        this.pvrName = content.pvrName;
        this.ratingForeignSn = content.ratingForeignSn;
        this.ratingId = content.ratingId;
        this.realRecordLength = content.realRecordLength;
        this.seasonNum = content.seasonNum;
        this.status = content.status;
        this.subNum = content.subNum;
        this.subName = content.subName;
        this.type = content.type;
        this.casts = copyIfNotNull(content.casts);
        this.bookmarkTime = content.bookmarkTime;
        this.channelCode = content.channelCode;
        this.definition = content.definition;
        this.dimension = content.dimension;
        this.lifetimeId = content.lifetimeId;
        this.programCode = content.programCode;
        this.seriesId = content.seriesId;
        this.seriesIdFallback = content.seriesIdFallback;
        this.alreadyUpdated = content.alreadyUpdated;
        this.createTime = content.createTime;
        this.effectiveTime = content.effectiveTime;
        this.latestSeriesNum = content.latestSeriesNum;
        this.maxSubTaskNum = content.maxSubTaskNum;
        this.overtime = content.overtime;
        this.periodPvrTaskName = content.periodPvrTaskName;
        this.recordNum = content.recordNum;
        this.selectedSeasonNum = content.selectedSeasonNum;
        this.selectedSubNum = content.selectedSubNum;
        this.seriesType = content.seriesType;
        this.subPvrNum = content.subPvrNum;
        this.timeMode = content.timeMode;
        this.unWatchedNum = content.unWatchedNum;
        this.pvrList = copyIfNotNull(content.pvrList);
        this.subTasks = copyIfNotNull(content.subTasks);
        this.masterCopy = content.masterCopy;
        this.playedTimes = content.playedTimes;
        this.firstPlayTime = content.firstPlayTime;
        this.cachedDuration = content.cachedDuration;
        this.subtitle = content.getSubtitle();
        this.language = content.getLanguage();
    }

    /**
     * Keeps null as null instead of turning it into an empty list, so a copy has the same
     * null-versus-empty state as its source.
     */
    private static <T> List<T> copyIfNotNull(List<T> list) {
        return list == null ? null : new ArrayList<>(list);
    }

    public int getAlreadyUpdated() {
        return alreadyUpdated;
    }

    /**
     * Uses the last picture of this entry's own list; without own pictures it tries the last
     * picture of the child with the latest begin time, then the last picture of the first child in
     * pvrList, and returns null if none has pictures.
     */
    public String getBackgroundImageUrl() {
        String url = null;
        if (!ServiceTools.isEmpty(pictures)) {
            url = pictures.get(pictures.size() - 1).getHref();

        } else {
            HuaweiPvrContent latestPvrTask = getLatestPvrTask();
            if (latestPvrTask != null && !ServiceTools.isEmpty(latestPvrTask.getPictures())) {
                url = latestPvrTask.getPictures().get(latestPvrTask.getPictures().size() - 1).getHref();
            } else if (!ServiceTools.isEmpty(pvrList) && !ServiceTools.isEmpty(pvrList.get(0).pictures)) {
                url = pvrList.get(0).pictures.get(pvrList.get(0).pictures.size() - 1).getHref();
            }
        }
        return url;
    }

    public int getBeginOffset() {
        return beginOffset;
    }

    /**
     * Returns the beginTime or createTime if beginTime is null
     *
     * @return beginTime or createTime if beginTime is null
     */
    public String getBeginOrCreateTime() {
        return beginTime == null ? createTime : beginTime;
    }

    public String getBeginTime() {
        return beginTime;
    }

    /**
     * Converts the stored begin string; callers in this class treat a result of 0 as a missing
     * time.
     */
    public long getBeginTimeMillis() {
        return Utils.getRecordingTimestamp(beginTime);
    }

    public long getBookmarkTime() {
        return bookmarkTime;
    }

    public String getCachedDuration() {
        return cachedDuration;
    }

    public List<HuaweiCastsItem> getCasts() {
        return casts;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getChannelNo() {
        return channelNo;
    }

    /**
     * Returns the first channel picture whose image type is the string "15", otherwise the first
     * picture, or null when the list is null or empty.
     */
    public HuaweiPvrPicture getChannelPicture() {
        if (ServiceTools.isEmpty(channelPictures)) {
            return null;
        }
        for (HuaweiPvrPicture picture : channelPictures) {
            if ("15".equals(picture.getImageType())) {
                return picture;
            }
        }
        return channelPictures.get(0);
    }

    public List<HuaweiPvrPicture> getChannelPictures() {
        return channelPictures;
    }

    public List<HuaweiPvrContent> getCompletedItems() {
        return getCompletedItems(null);
    }

    public String getCountry() {
        return country;
    }

    /**
     * Works on a copy, because updateFromSubTask overwrites fields in place; the copy only changes
     * when this entry is MULTI and has a CPVR sub task.
     */
    public HuaweiPvrContent getCpvrObject() {
        HuaweiPvrContent content = new HuaweiPvrContent(this);
        content.updateFromSubTask(HuaweiPvrType.CPVR);
        if (!TextUtils.isEmpty(this.channelId)) {
            content.channelId = this.channelId;
        }
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getDefinition() {
        return definition;
    }

    public int getDeleteMode() {
        return deleteMode;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getDimension() {
        return dimension;
    }

    /**
     * Computes end minus begin plus both offsets. Example: begin 20:00, end 21:00, beginOffset 5,
     * endOffset 10 gives 75 minutes. Returns 0 if either timestamp is 0 or if the conversion
     * throws.
     */
    public long getDuration(TimeUnit timeUnit) {
        long startTimeMillis = getBeginTimeMillis();
        long endTimeMillis = getEndTimeMillis();
        if (startTimeMillis == 0 || endTimeMillis == 0) {
            return 0;
        }
        try {
            long duration = endTimeMillis - startTimeMillis;
            // The cast makes the offset sum long arithmetic before it is converted to
            // milliseconds.
            duration += TimeUnit.MINUTES.toMillis((long) beginOffset + endOffset);
            return timeUnit.convert(duration, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            Logger.error(e);
        }
        return 0;
    }

    /**
     * If pvr is multi-recording it will check completed items, sum up their duration and return
     * it, otherwise if it is not multi-recording it will just return normal recording duration
     *
     * @param timeUnit desired time unit
     * @return duration of the recording including episodes
     */
    public long getDurationIncludingCompletedEpisodes(TimeUnit timeUnit) {
        // A multi entry with no completed children yields 0, since the loop never runs.
        long duration = 0L;
        if (isMultiRecording()) {
            List<HuaweiPvrContent> completedPvrs = getCompletedItems();
            if (!ServiceTools.isEmpty(completedPvrs)) {
                for (HuaweiPvrContent completedPvr : completedPvrs) {
                    duration += completedPvr.getDuration(timeUnit);
                }
            }
        } else {
            duration = getDuration(timeUnit);
        }
        return duration;
    }

    public String getEffectiveTime() {
        return effectiveTime;
    }

    public int getEndOffset() {
        return endOffset;
    }

    /**
     * Falls back to the endTime of the child with the latest begin time; getEndTimeMillis reads
     * the field itself and does not use this fallback.
     */
    public String getEndTime() {
        if (!TextUtils.isEmpty(endTime)) {
            return endTime;
        }
        HuaweiPvrContent taskInfoForEndTime = getLatestPvrTask();
        if (taskInfoForEndTime == null || TextUtils.isEmpty(taskInfoForEndTime.endTime)) {
            return null;
        }
        return taskInfoForEndTime.endTime;
    }

    public long getEndTimeMillis() {
        return Utils.getRecordingTimestamp(endTime);
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getEventId() {
        return eventId;
    }

    public String getExternalCode() {
        return externalCode;
    }

    public String getFirstPlayTime() {
        return firstPlayTime;
    }

    public long getFirstPlayTimeMillis() {
        return Utils.getRecordingTimestamp(firstPlayTime);
    }

    public String getForeignSn() {
        return foreignSn;
    }

    public List<String> getGenreIds() {
        return genreIds;
    }

    public List<String> getGenreNames() {
        return genreNames;
    }

    public String getIntroduce() {
        return introduce;
    }

    public String getLanguage() {
        return language;
    }

    /**
     * Prefers the latest child's begin time and uses this entry's own begin time when pvrList is
     * null or empty.
     */
    public long getLatestBeginTimeMillis() {
        HuaweiPvrContent latestPvrTask = getLatestPvrTask();
        return latestPvrTask != null ? latestPvrTask.getBeginTimeMillis() : getBeginTimeMillis();
    }

    public long getLatestEndTimeMillis() {
        HuaweiPvrContent latestPvrTask = getLatestPvrTask();
        return latestPvrTask != null ? latestPvrTask.getEndTimeMillis() : getEndTimeMillis();
    }

    /**
     * Sorts a copy so pvrList keeps its order; the comparator orders children by String.compareTo
     * on their raw begin strings, descending, and the first element is returned. Null when pvrList
     * is null or empty.
     */
    public synchronized HuaweiPvrContent getLatestPvrTask() {
        HuaweiPvrContent latestPlannedPvr = null;
        if (!ServiceTools.isEmpty(this.pvrList)) {
            List<HuaweiPvrContent> list = new ArrayList<>(this.pvrList);
            list.sort((o1, o2) -> o2.getBeginTime().compareTo(o1.getBeginTime()));
            latestPlannedPvr = list.get(0);
        }
        return latestPlannedPvr;
    }

    public int getLatestSeriesNum() {
        return latestSeriesNum;
    }

    public String getLifetimeId() {
        return lifetimeId;
    }

    public int getMaxSubTaskNum() {
        return maxSubTaskNum;
    }

    public String getMediaId() {
        return mediaId;
    }

    /**
     * Includes only the leading offset. Example: a 60-minute slot with beginOffset 5 gives 65
     * minutes in milliseconds.
     */
    public long getMinWatchDurationMillis() {
        return getEndTimeMillis() - getBeginTimeMillis() + TimeUnit.MINUTES.toMillis(beginOffset);
    }

    public String getOvertime() {
        return overtime;
    }

    /**
     * ratingId may hold several comma-separated values; the first one that parses as an int wins.
     * Example: "x,12" logs a warning for "x" and returns 12. Parts are not trimmed, so " 12" fails
     * to parse; empty input or no parsable part yields 0.
     */
    public int getParentalRating() {
        if (TextUtils.isEmpty(ratingId)) {
            return 0;
        }
        Logger.debug(TAG, "ratingId: " + ratingId + ", ratingForeignSn: " + ratingForeignSn + ", programRatingForeignSn: " + programRatingForeignSn);
        for (String s : ratingId.split(",")) {
            try {
                return Integer.parseInt(s);
            } catch (NumberFormatException e) {
                Logger.warn(TAG, e);
            }
        }
        return 0;
    }

    public String getPeriodPvrTaskId() {
        return periodPvrTaskId;
    }

    public String getPeriodPvrTaskName() {
        return periodPvrTaskName;
    }

    public List<HuaweiPvrPicture> getPictures() {
        return pictures;
    }

    public List<HuaweiPvrContent> getPlannedItems() {
        return getPlannedItems(null);
    }

    /**
     * Same construction as getCpvrObject but overlays the NPVR sub task.
     */
    public HuaweiPvrContent getPlayableNpvr() {
        HuaweiPvrContent playableNpvrObject = new HuaweiPvrContent(this);
        playableNpvrObject.updateFromSubTask(HuaweiPvrType.NPVR);
        if (!TextUtils.isEmpty(getChannelId())) {
            playableNpvrObject.channelId = getChannelId();
        }
        return playableNpvrObject;
    }

    public int getPlayedTimes() {
        return playedTimes;
    }

    public String getProfileId() {
        return profileId;
    }

    public String getProgramCode() {
        return programCode;
    }

    public String getProgramId() {
        return programId;
    }

    public String getProgramRatingForeignSn() {
        return programRatingForeignSn;
    }

    public String getPvrId() {
        return pvrId;
    }

    public List<HuaweiPvrContent> getPvrList() {
        return pvrList;
    }

    /**
     * Method to get a collection of completed PVRs sorted by begin time.
     *
     * @return a sorted list
     */
    public List<HuaweiPvrContent> getPvrListSortedByBeginDateAndCompleted() {
        List<HuaweiPvrContent> sortedList = new ArrayList<>();
        // pvrList is dereferenced without a null check, so it must be set before calling; the
        // result is a new list sorted ascending by the raw begin string.
        for (HuaweiPvrContent pvrListItem : pvrList) {
            if (pvrListItem.isCompleted()) {
                sortedList.add(pvrListItem);
            }
        }
        if (!ServiceTools.isEmpty(sortedList)) {
            sortedList.sort(Comparator.comparing(HuaweiPvrContent::getBeginTime));
        }
        return sortedList;
    }

    /**
     * Method to get a list of planned PVRs sorted by begin time.
     *
     * @return a sorted list
     */
    public List<HuaweiPvrContent> getPvrListSortedByBeginDateAndPlanned() {
        List<HuaweiPvrContent> sortedList = new ArrayList<>();
        // Same precondition and ordering as the completed variant, filtered by isPlanned instead.
        for (HuaweiPvrContent pvrListItem : pvrList) {
            if (pvrListItem.isPlanned()) {
                sortedList.add(pvrListItem);
            }
        }
        if (!ServiceTools.isEmpty(sortedList)) {
            sortedList.sort(Comparator.comparing(HuaweiPvrContent::getBeginTime));
        }
        return sortedList;
    }

    public String getPvrName() {
        return pvrName;
    }

    public String getRatingForeignSn() {
        return ratingForeignSn;
    }

    public String getRatingId() {
        return ratingId;
    }

    /**
     * For a master copy the value is computed in seconds from the padded window. Example:
     * 60-minute slot with offsets 5 and 10 gives 75 minutes, 4500 seconds. Otherwise the
     * server-supplied realRecordLength is returned unchanged.
     */
    public int getRealRecordLength() {
        if (isMasterCopy()) {
            long durationMillis = getEndTimeMillis() - getBeginTimeMillis() + TimeUnit.MINUTES.toMillis((long) beginOffset + endOffset);
            return (int) TimeUnit.MILLISECONDS.toSeconds(durationMillis);
        }
        return realRecordLength;
    }

    public int getRecordNum() {
        return recordNum;
    }

    /**
     * End of the latest child (or of this entry) plus the trailing offset; getStatus compares the
     * current time against this.
     */
    public long getRecordingEndTime() {
        return getLatestEndTimeMillis() + TimeUnit.MINUTES.toMillis(endOffset);
    }

    public String getSeasonNum() {
        return seasonNum;
    }

    public String getSelectedSeasonNum() {
        return selectedSeasonNum;
    }

    public String getSelectedSubNum() {
        return selectedSubNum;
    }

    /**
     * Prefers seriesId and uses the value from the "seriesID" key only when seriesId is null or
     * empty.
     */
    public String getSeriesId() {
        return TextUtils.isEmpty(seriesId) ? seriesIdFallback : seriesId;
    }

    public int getSeriesType() {
        return seriesType;
    }

    /**
     * Padded start: begin time moved earlier by beginOffset minutes.
     */
    public long getStartTimeMillis() {
        return getBeginTimeMillis() - TimeUnit.MINUTES.toMillis(beginOffset);
    }

    /**
     * Reports a STILL_RECORDING entry whose padded end has passed as RECORDED_SUCCESSFULLY without
     * changing the field; the other checks in this class read the status field directly and do not
     * see this substitution.
     */
    public HuaweiPvrStatus getStatus() {
        if (status == HuaweiPvrStatus.STILL_RECORDING && Clock.getInstance().currentTimeMillis() > getRecordingEndTime()) {
            return HuaweiPvrStatus.RECORDED_SUCCESSFULLY;
        }
        return status;
    }

    public String getSubName() {
        return subName;
    }

    public String getSubNum() {
        return subNum;
    }

    /**
     * Matches children by programId ignoring case and returns the one with the earliest raw begin
     * string; null when pvrList is empty or nothing matches. programId must be non-null because
     * equalsIgnoreCase is called on it.
     */
    public synchronized HuaweiPvrContent getSubPvr(String programId) {
        HuaweiPvrContent subPvr = null;
        if (!ServiceTools.isEmpty(pvrList)) {
            List<HuaweiPvrContent> list = new ArrayList<>();
            for (HuaweiPvrContent sub : this.pvrList) {
                if (programId.equalsIgnoreCase(sub.programId)) {
                    list.add(sub);
                }
            }
            if (list.isEmpty()) {
                return null;
            }

            list.sort(Comparator.comparing(HuaweiPvrContent::getBeginTime));
            subPvr = list.get(0);
        }
        return subPvr;
    }

    public String getSubPvrId() {
        return subPvrId;
    }

    public int getSubPvrNum() {
        return subPvrNum;
    }

    /**
     * Returns the first sub task of the given type, or null; type must be non-null since equals is
     * called on it.
     */
    public HuaweiPvrContent getSubTask(HuaweiPvrType type) {
        if (!ServiceTools.isEmpty(this.subTasks)) {
            for (HuaweiPvrContent subTask : subTasks) {
                if (type.equals(subTask.getType())) {
                    return subTask;
                }
            }
        }
        return null;
    }

    /**
     * Uses the sub task's getStatus, so the recorded-after-end substitution applies; null when no
     * sub task of that type exists.
     */
    public HuaweiPvrStatus getSubTaskStatus(HuaweiPvrType type) {
        HuaweiPvrContent subTask = getSubTask(type);
        return subTask != null ? subTask.getStatus() : null;
    }

    public List<HuaweiPvrContent> getSubTasks() {
        return subTasks;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getTimeMode() {
        return timeMode;
    }

    public HuaweiPvrType getType() {
        return type;
    }

    public int getUnWatchedNum() {
        return unWatchedNum;
    }

    /**
     * True only for a known begin time whose padded start is not in the future. Example: begin
     * 20:00 with beginOffset 5 counts as started from 19:55 on.
     */
    public boolean hasRecordingStarted() {
        return getBeginTimeMillis() != 0 && getBeginTimeMillis() - TimeUnit.MINUTES.toMillis(beginOffset) <= Clock.getInstance().currentTimeMillis();
    }

    /**
     * TO_BE_DELETED is never completed. A multi entry is completed if any child is; with an empty
     * pvrList it is not, because neither branch runs. A single entry with a status is completed
     * for finished, running, failed, partial or paused statuses, and for TO_BE_DELIVERED or
     * NOT_RECORDED only once its padded start has passed; with no status it is completed if any
     * sub task is.
     */
    public synchronized boolean isCompleted() {
        if (status == HuaweiPvrStatus.TO_BE_DELETED) {
            return false;
        }
        if (isMultiRecording() && !ServiceTools.isEmpty(pvrList)) {
            for (HuaweiPvrContent content : pvrList) {
                if (content.isCompleted()) {
                    return true;
                }
            }

        } else if (!isMultiRecording()) {
            if (status != null) {
                boolean isStarted = getBeginTimeMillis() - TimeUnit.MINUTES.toMillis(beginOffset) <= Clock.getInstance().currentTimeMillis();
                return status == HuaweiPvrStatus.RECORDED_SUCCESSFULLY ||
                        status == HuaweiPvrStatus.STILL_RECORDING ||
                        status == HuaweiPvrStatus.RECORDING_FAILED ||
                        status == HuaweiPvrStatus.PARTIALLY_RECORDED ||
                        status == HuaweiPvrStatus.PAUSED ||
                        ((status == HuaweiPvrStatus.TO_BE_DELIVERED ||
                                status == HuaweiPvrStatus.NOT_RECORDED) &&
                                isStarted);

            } else if (!ServiceTools.isEmpty(subTasks)) {
                if (subTasks != null) {
                    for (HuaweiPvrContent subTask : subTasks) {
                        if (subTask.isCompleted()) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public boolean isConflict() {
        return isConflict;
    }

    public boolean isMasterCopy() {
        return masterCopy == 1;
    }

    /**
     * Multi means both pvrId and subPvrId are empty; an entry with a subPvrId but no pvrId is
     * periodic (isPeriodic) yet not multi.
     */
    public boolean isMultiRecording() {
        return TextUtils.isEmpty(pvrId) && TextUtils.isEmpty(subPvrId);
    }

    /**
     * @return true = this is a periodic recording; false = this is no periodic recording
     */
    public boolean isPeriodic() {
        return TextUtils.isEmpty(pvrId);
    }

    /**
     * @return <b>true</b> planned or <b>false</b> If recording is already started or completed or
     * has status TO_BE_DELETED
     */
    public synchronized boolean isPlanned() {
        if (status == HuaweiPvrStatus.TO_BE_DELETED) {
            return false;
        }
        // Check sub recordings (non-completed) for periodic recordings
        boolean isPlanned = false;
        if (isMultiRecording() && !ServiceTools.isEmpty(pvrList)) {
            for (HuaweiPvrContent content : pvrList) {
                if (!content.isCompleted()) {
                    isPlanned = true;
                    break;
                }
            }
        }
        return isPlanned || !isCompleted();
    }

    /**
     * @return If recording planned or series recording without planned recording
     */
    public boolean isPlannedOrNonScheduledSeries() {
        // Checks the series case first, so a periodic entry with no planned children and no
        // overtime is accepted before isPlanned runs.
        return isSeriesRecordingWithoutPlanned() || isPlanned();
    }

    /**
     * @return If this is a planned recording or currently recorded recording
     */
    public synchronized boolean isPlannedOrRecording() {
        if (!isPeriodic()) {
            HuaweiPvrStatus statusToCheck = this.status;
            // For a non-periodic entry the first sub task's raw status overrides the entry's own
            // status.
            if (!ServiceTools.isEmpty(subTasks)) {
                statusToCheck = subTasks.get(0).status;
            }
            return statusToCheck == HuaweiPvrStatus.NOT_RECORDED ||
                    statusToCheck == HuaweiPvrStatus.STILL_RECORDING ||
                    statusToCheck == HuaweiPvrStatus.TO_BE_DELIVERED;

        } else if (!ServiceTools.isEmpty(pvrList)) {
            // A periodic entry qualifies if any child does; a null or empty pvrList gives false.
            for (HuaweiPvrContent content : pvrList) {
                if (content.isPlannedOrRecording()) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isPlayEnable() {
        return playEnable;
    }

    public boolean isPltvToPvr() {
        return isPltvToPvr;
    }

    /**
     * Needs both a periodic task id and at least one child.
     */
    public boolean isScheduledSeriesRecording() {
        return !TextUtils.isEmpty(periodPvrTaskId) && !ServiceTools.isEmpty(pvrList);
    }

    /**
     * Non-periodic entries never qualify; a periodic entry with no children always does; otherwise
     * it needs no planned child and an empty overtime.
     */
    public boolean isSeriesRecordingWithoutPlanned() {
        if (!isPeriodic()) {
            return false;
        }
        if (ServiceTools.isEmpty(pvrList)) {
            return true;
        }
        for (HuaweiPvrContent pvr : pvrList) {
            if (pvr.isPlanned()) {
                return false;
            }
        }
        if (TextUtils.isEmpty(overtime)) {
            return true;
        }
        return false;
    }

    public boolean isShare() {
        return isShare;
    }

    /**
     * Stopped if the own end time is before now or the status is failed or to be deleted;
     * otherwise stopped as soon as any sub task is.
     */
    public boolean isStopped() {
        if (getEndTimeMillis() < Clock.getInstance().currentTimeMillis() ||
                status == HuaweiPvrStatus.RECORDING_FAILED ||
                status == HuaweiPvrStatus.TO_BE_DELETED) {
            return true;
        }
        if (ServiceTools.isEmpty(subTasks)) {
            return false;
        }
        for (HuaweiPvrContent subTask : subTasks) {
            if (subTask.isStopped()) {
                return true;
            }
        }
        return false;
    }

    public boolean isWatched() {
        return isWatched;
    }

    /**
     * Removes the first child whose non-null pvrId equals the new one's, then appends, so a
     * replaced child moves to the end. A pvr with a null pvrId matches nothing and is simply
     * added; the list is created on first use.
     */
    public synchronized void replaceOrAddSubPvr(HuaweiPvrContent pvr) {
        if (!ServiceTools.isEmpty(pvrList)) {
            for (Iterator<HuaweiPvrContent> iterator = pvrList.iterator(); iterator.hasNext(); ) {
                HuaweiPvrContent content = iterator.next();
                if (content.getPvrId() != null && content.getPvrId().equals(pvr.getPvrId())) {
                    iterator.remove();
                    break;
                }
            }
        }
        if (pvrList == null) {
            pvrList = new ArrayList<>();
        }
        pvrList.add(pvr);
    }

    public void setBookmarkTime(long bookmarkTime) {
        this.bookmarkTime = bookmarkTime;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * Stores the caller's list itself, so later replaceOrAddSubPvr calls add to and remove from
     * that same list object.
     */
    public void setPvrList(List<HuaweiPvrContent> pvrList) {
        this.pvrList = pvrList;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * Refreshes timing, status, playback and episode fields from another entry while keeping
     * identity fields such as pvrId, pvrName, channel data, pvrList and subTasks.
     */
    public void update(HuaweiPvrContent content) {
        this.beginOffset = content.beginOffset;
        this.beginTime = content.beginTime;
        this.definition = content.definition;
        this.deviceId = content.deviceId;
        this.dimension = content.dimension;
        this.endOffset = content.endOffset;
        this.endTime = content.endTime;
        this.isWatched = content.isWatched;
        this.mediaId = content.mediaId;
        this.playEnable = content.playEnable;
        this.realRecordLength = content.realRecordLength;
        this.status = content.status;
        this.subPvrId = content.subPvrId;
        this.type = content.type;
        this.timeMode = content.timeMode;
        this.deleteMode = content.deleteMode;
        this.subNum = content.subNum;
        this.seasonNum = content.seasonNum;
        this.selectedSeasonNum = content.selectedSeasonNum;
        this.selectedSubNum = content.selectedSubNum;
        this.latestSeriesNum = content.latestSeriesNum;
        this.programRatingForeignSn = content.programRatingForeignSn;
        this.subtitle = content.subtitle;
        this.language = content.language;
        this.overtime = content.overtime;
        this.playedTimes = content.playedTimes;
        this.firstPlayTime = content.firstPlayTime;
        this.cachedDuration = content.cachedDuration;
    }

    /**
     * Acts only when asked for CPVR or NPVR on a MULTI entry that has a sub task of that type;
     * otherwise returns this unchanged. Object fields keep their own value when the sub task's is
     * null, primitives are always overwritten, and pvrId takes the sub task's subPvrId so the
     * result addresses the sub-recording. Mutates in place and returns this.
     */
    public HuaweiPvrContent updateFromSubTask(HuaweiPvrType type) {
        if (type == HuaweiPvrType.CPVR || type == HuaweiPvrType.NPVR) {
            if (getType() == HuaweiPvrType.MULTI) {
                HuaweiPvrContent subTask = getSubTask(type);
                if (subTask != null) {
                    this.beginOffset = subTask.beginOffset;
                    this.beginTime = subTask.beginTime != null ? subTask.beginTime : this.beginTime;
                    this.definition = subTask.definition;
                    this.deviceId = subTask.deviceId != null ? subTask.deviceId : this.deviceId;
                    this.dimension = subTask.dimension;
                    this.endOffset = subTask.endOffset;
                    this.endTime = subTask.endTime != null ? subTask.endTime : this.endTime;
                    this.isWatched = subTask.isWatched;
                    this.mediaId = subTask.mediaId != null ? subTask.mediaId : this.mediaId;
                    this.playEnable = subTask.playEnable;
                    this.realRecordLength = subTask.realRecordLength;
                    this.status = subTask.status != null ? subTask.status : this.status;
                    this.subPvrId = subTask.subPvrId != null ? subTask.subPvrId : this.subPvrId;
                    this.pvrId = subTask.subPvrId != null ? subTask.subPvrId : this.pvrId;
                    this.type = subTask.type != null ? subTask.type : this.type;
                }
            }
        }
        return this;
    }

    /**
     * A null type accepts every completed child; MULTI children are included for any type.
     */
    public synchronized List<HuaweiPvrContent> getCompletedItems(HuaweiPvrType type) {
        ArrayList<HuaweiPvrContent> completed = new ArrayList<>();
        if (!ServiceTools.isEmpty(pvrList)) {
            for (HuaweiPvrContent content : pvrList) {
                if (content.isCompleted() && (type == null || content.getType() == HuaweiPvrType.MULTI || content.getType() == type)) {
                    completed.add(content);
                }
            }
        }
        return completed;
    }

    /**
     * An exact type match returns the own mediaId. A MULTI entry returns the matching sub task's
     * mediaId, or else splits a comma list: "a,b" gives "a" for CPVR and "b" for any other type.
     * Anything else yields null.
     */
    public String getMediaId(HuaweiPvrType type) {
        if (this.type == type) {
            return this.mediaId;

        } else if (this.type == HuaweiPvrType.MULTI) {
            HuaweiPvrContent subPvr = getSubTask(type);
            if (subPvr != null) {
                return subPvr.mediaId;
            }
            if (!TextUtils.isEmpty(mediaId) && mediaId.contains(",")) {
                String[] mediaIds = mediaId.split(",");
                if (mediaIds.length >= 2) {
                    return type == HuaweiPvrType.CPVR ? mediaIds[0] : mediaIds[1];
                }
            }
        }
        return null;
    }

    /**
     * Same filter as getCompletedItems(type) but selecting children for which isPlanned is true.
     */
    public synchronized List<HuaweiPvrContent> getPlannedItems(HuaweiPvrType type) {
        ArrayList<HuaweiPvrContent> completed = new ArrayList<>();
        if (!ServiceTools.isEmpty(pvrList)) {
            for (HuaweiPvrContent content : pvrList) {
                if (content.isPlanned() && (type == null || content.getType() == HuaweiPvrType.MULTI || content.getType() == type)) {
                    completed.add(content);
                }
            }
        }
        return completed;
    }

}
