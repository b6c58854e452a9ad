/*
 * Collects the arguments of one recording management request: an action, identifiers for channel,
 * program, media, series and recording, offsets, modes and a start time. Each setter returns this,
 * so a request can be built in one chained expression. The int offsets and modes start at UNSET,
 * so a reader can tell "not given" from a real value. shouldQueryChangedPvrs reports whether a
 * change query is wanted, and it is on unless switched off.
 */
package de.meldalio.entertaintv.services.model.huawei.pvr;

public class HuaweiPvrManagementParams
{
    /**
     * Value -1 marks beginOffset, deleteMode, endOffset and timeMode as not supplied; their
     * getters return it until the matching setter runs.
     */
    public static final int UNSET = -1;
    private HuaweiPvrManagementAction action;
    private String                    channelId;
    private int                       beginOffset     = UNSET;
    private int                       deleteMode      = UNSET;
    private int                       endOffset       = UNSET;
    private String                    deviceId;
    private String                    language;
    private String                    mediaId;
    private String                    periodPvrTaskId;
    private String                    programId;
    /**
     * Defaults to true, so callers must call setQueryChangedPvrs(false) explicitly to skip the
     * change query.
     */
    private boolean                   queryChangedPvrs= true;
    private String                    pvrId;
    private String                    seasonNum;
    private String                    seriesId;
    private long                      startTime;
    private String                    subNum;
    private String                    subtitle;
    /**
     * Unlike the other mode fields, type has no UNSET default and reads 0 until set. startTime
     * likewise reads 0 until set.
     */
    private int                       timeMode        = UNSET;
    private int                       type;

    public HuaweiPvrManagementAction getAction()
    {
        return action;
    }

    public int getBeginOffset()
    {
        return beginOffset;
    }

    public String getChannelId()
    {
        return channelId;
    }

    public int getDeleteMode()
    {
        return deleteMode;
    }

    public String getDeviceId()
    {
        return deviceId;
    }

    public int getEndOffset()
    {
        return endOffset;
    }

    public String getLanguage()
    {
        return language;
    }

    public String getMediaId()
    {
        return mediaId;
    }

    public String getPeriodPvrTaskId()
    {
        return periodPvrTaskId;
    }

    public String getProgramId()
    {
        return programId;
    }

    public String getPvrId()
    {
        return pvrId;
    }

    public String getSeasonNum()
    {
        return seasonNum;
    }

    public String getSeriesId()
    {
        return seriesId;
    }

    public long getStartTime()
    {
        return startTime;
    }

    public String getSubNum()
    {
        return subNum;
    }

    public String getSubtitle()
    {
        return subtitle;
    }

    public int getTimeMode()
    {
        return timeMode;
    }

    public int getType()
    {
        return type;
    }

    /**
     * This and every setter below assign the value and return the same instance, so calls chain,
     * for example setAction(ADD).setChannelId(c).setStartTime(t).
     */
    public HuaweiPvrManagementParams setAction(HuaweiPvrManagementAction action)
    {
        this.action = action;
        return this;
    }

    public HuaweiPvrManagementParams setBeginOffset(int beginOffset)
    {
        this.beginOffset = beginOffset;
        return this;
    }

    public HuaweiPvrManagementParams setChannelId(String channelId)
    {
        this.channelId = channelId;
        return this;
    }

    public HuaweiPvrManagementParams setDeleteMode(int deleteMode)
    {
        this.deleteMode = deleteMode;
        return this;
    }

    public HuaweiPvrManagementParams setDeviceId(String deviceId)
    {
        this.deviceId = deviceId;
        return this;
    }

    public HuaweiPvrManagementParams setEndOffset(int endOffset)
    {
        this.endOffset = endOffset;
        return this;
    }

    public HuaweiPvrManagementParams setLanguage(String language)
    {
        this.language = language;
        return this;
    }

    public HuaweiPvrManagementParams setMediaId(String mediaId)
    {
        this.mediaId = mediaId;
        return this;
    }

    public HuaweiPvrManagementParams setPeriodPvrTaskId(String periodPvrTaskId)
    {
        this.periodPvrTaskId = periodPvrTaskId;
        return this;
    }

    public HuaweiPvrManagementParams setProgramId(String programId)
    {
        this.programId = programId;
        return this;
    }

    public HuaweiPvrManagementParams setPvrId(String pvrId)
    {
        this.pvrId = pvrId;
        return this;
    }

    public HuaweiPvrManagementParams setQueryChangedPvrs(boolean queryChangedPvrs)
    {
        this.queryChangedPvrs = queryChangedPvrs;
        return this;
    }

    public HuaweiPvrManagementParams setSeasonNum(String seasonNum)
    {
        this.seasonNum = seasonNum;
        return this;
    }

    public HuaweiPvrManagementParams setSeriesId(String seriesId)
    {
        this.seriesId = seriesId;
        return this;
    }

    public HuaweiPvrManagementParams setStartTime(long startTime)
    {
        this.startTime = startTime;
        return this;
    }

    public HuaweiPvrManagementParams setSubNum(String subNum)
    {
        this.subNum = subNum;
        return this;
    }

    public HuaweiPvrManagementParams setSubtitle(String subtitle)
    {
        this.subtitle = subtitle;
        return this;
    }

    public HuaweiPvrManagementParams setTimeMode(int timeMode)
    {
        this.timeMode = timeMode;
        return this;
    }

    public HuaweiPvrManagementParams setType(int type)
    {
        this.type = type;
        return this;
    }

    /**
     * Returns the flag stored by setQueryChangedPvrs; it reads true until changed.
     */
    public boolean shouldQueryChangedPvrs()
    {
        return queryChangedPvrs;
    }
}
