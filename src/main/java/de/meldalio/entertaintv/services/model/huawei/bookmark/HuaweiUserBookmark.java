/*
 * Holds one bookmark entry as read from JSON by Gson, with a getter for each field and no setters
 * or logic. Fields marked @SerializedName take their value from the differently spelled JSON key,
 * and the rest are matched by field name.
 */
package de.meldalio.entertaintv.services.model.huawei.bookmark;

import com.google.gson.annotations.SerializedName;

import de.meldalio.entertaintv.services.model.huawei.HuaweiContentType;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPicture;

public class HuaweiUserBookmark {
    @SerializedName("fathervodid")
    private String fatherVodId;
    @SerializedName("seriesname")
    private String seriesName;
    /**
     * A key missing from the JSON leaves ratingId and bookmarkType at 0 and the object fields at
     * null, so 0 also stands for an absent value.
     */
    @SerializedName("ratingid")
    private int ratingId;
    @SerializedName("bookMarkType")
    private int bookmarkType;
    @SerializedName("updatetime")
    private String updateTime;
    private HuaweiPicture picture;
    private HuaweiContentType type;
    private String introduce;
    private String pvrId;
    private String name;
    private String time;
    private String id;

    public String getFatherVodId() {
        return fatherVodId;
    }

    public String getSeriesName() {
        return seriesName;
    }

    public int getRatingId() {
        return ratingId;
    }

    public int getBookmarkType() {
        return bookmarkType;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public HuaweiPicture getPicture() {
        return picture;
    }

    public HuaweiContentType getType() {
        return type;
    }

    public String getIntroduce() {
        return introduce;
    }

    public String getPvrId() {
        return pvrId;
    }

    public String getName() {
        return name;
    }

    public String getTime() {
        return time;
    }

    public String getId() {
        return id;
    }
}
