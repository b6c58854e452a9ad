/*
 * Holds a viewer's preferred audio and subtitle language as plain strings; only getters exist, so
 * values come from deserialization.
 */
package de.meldalio.entertaintv.services.model.vodas.player;

import java.io.Serializable;

public class VodasUserPreferences implements Serializable {
	private static final long serialVersionUID = -6025024692409138516L;

	private String audioLanguage;
	private String subtitleLanguage;

	public String getAudioLanguage() {
		return audioLanguage;
	}

	public String getSubtitleLanguage() {
		return subtitleLanguage;
	}
}
