/*
 * Holds one playback bookmark: a content id and a position stored as a string of whole seconds,
 * plus a type, a season id, an update time and content info. Getters return the fields as they
 * are. getRangeTimeMillis and setRangeTimeMillis convert the position between seconds and
 * milliseconds. initNpvrBookmark followed by getBookmarkPositionJson builds the JSON body with
 * type, content id and position. equals and hashCode both use all eight fields.
 */
package de.meldalio.entertaintv.services.model.huawei.pvr;

import android.text.TextUtils;

import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.Objects;

public class HuaweiUserBookmark implements Serializable {
	private static final long serialVersionUID = 6761744588540952654L;

	private HuaweiBookmarkType bookmarkType;
	private String contentId;
	private String subContenId;
	private String rangeTime;
	private HuaweiBookmarkType subBookmarkType;
	private String seasonId;
	private String updateTime;
	private HuaweiUserBookmarkContentInfo contentInfo;

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		HuaweiUserBookmark that = (HuaweiUserBookmark) o;
		return bookmarkType == that.bookmarkType &&
			Objects.equals(contentId, that.contentId) &&
			Objects.equals(rangeTime, that.rangeTime) &&
			Objects.equals(subContenId, that.subContenId) &&
			subBookmarkType == that.subBookmarkType &&
			Objects.equals(seasonId, that.seasonId) &&
			Objects.equals(updateTime, that.updateTime) &&
			Objects.equals(contentInfo, that.contentInfo);
	}

	/**
	 * Writes exactly three properties, and the type is always the NPVR value whatever bookmarkType
	 * currently holds.
	 */
	public JsonObject getBookmarkPositionJson() {
		JsonObject bookmarkObj = new JsonObject();

		bookmarkObj.addProperty("bookmarkType", HuaweiBookmarkType.NPVR.getValue());
		bookmarkObj.addProperty("contentId", contentId);
		bookmarkObj.addProperty("rangeTime", rangeTime);

		return bookmarkObj;
	}

	public HuaweiBookmarkType getBookmarkType() {
		return bookmarkType;
	}

	public String getContentId() {
		return contentId;
	}

	public HuaweiUserBookmarkContentInfo getContentInfo() {
		return contentInfo;
	}

	public String getRangeTime() {
		return rangeTime;
	}

	/**
	 * Returns 0 unless rangeTime is an optional sign followed by digits. For example, "90" gives
	 * 90000 and "1.5" gives 0. A digit string outside int range makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	public int getRangeTimeMillis() {
		return (!TextUtils.isEmpty(rangeTime) && rangeTime.matches("^[+-]?[0-9]+$")) ? Integer.parseInt(rangeTime) * 1000 : 0;
	}

	public String getSeasonId() {
		return seasonId;
	}

	public HuaweiBookmarkType getSubBookmarkType() {
		return subBookmarkType;
	}

	public String getSubContenId() {
		return subContenId;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	@Override
	public int hashCode() {
		return Objects.hash(bookmarkType, contentId, rangeTime, subContenId, subBookmarkType, seasonId, updateTime, contentInfo);
	}

	/**
	 * Overwrites only type, content id and position (in seconds) and leaves the other fields
	 * alone. It returns this so a call to getBookmarkPositionJson can follow directly.
	 */
	public HuaweiUserBookmark initNpvrBookmark(String contentId, String rangeTime) {
		this.bookmarkType = HuaweiBookmarkType.NPVR;
		this.contentId = contentId;
		this.rangeTime = rangeTime;
		return this;
	}

	/**
	 * Integer division truncates toward zero, so 90999 ms is stored as "90". Reading it back with
	 * getRangeTimeMillis then gives 90000, and the sub-second part is lost.
	 */
	public void setRangeTimeMillis(int position) {
		this.rangeTime = "" + position / 1000;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
}
