package de.meldalio.entertaintv.services.model.vodas.player;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import jsonpath.JsonPaths;

/**
 * Represents a Chapter Mark
 */

public class VodasChapterMark implements Serializable {
	/**
	 * Keep this value fixed so serialized instances stay readable after the class changes.
	 */
	private static final long serialVersionUID = -4510315668083233716L;

	private long timestamp;

	@SerializedName("title")
	private VodasChapterMarkType type;

	/**
	 * Only the href string of the nested thumbnail object is kept.
	 */
	@JsonPaths.Path("thumbnail/href")
	private String href;

	public String getHref() {
		return href;
	}

	/**
	 * Plain long, so it reads 0 when the source has no timestamp.
	 */
	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * The string value f(x) representation of the actual chapter mark type
	 *
	 * @return VodasChapterMarkType enum
	 */
	public VodasChapterMarkType getType() {
		return type;
	}

	@Override
	public String toString() {
		return "VodasChapterMark{" +
				"timestamp=" + timestamp +
				", type=" + type +
				", href='" + href + '\'' +
				'}';
	}
}
