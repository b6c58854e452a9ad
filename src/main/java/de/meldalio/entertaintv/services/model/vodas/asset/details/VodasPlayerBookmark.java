/*
 * Holds a saved playback point: an integer position, the audio and subtitle languages, and the
 * HTTP action held in the field named set.
 */
package de.meldalio.entertaintv.services.model.vodas.asset.details;

import java.io.Serializable;

public class VodasPlayerBookmark implements Serializable
{
	private static final long serialVersionUID = 3806170293982694482L;

	private String audioLanguage;
	private int position;
	private VodasHttpAction set;
	private String subtitleLanguage;

	public String getAudioLanguage()
	{
		return audioLanguage;
	}

	public int getPosition()
	{
		return position;
	}

	public VodasHttpAction getSet()
	{
		return set;
	}

	public String getSubtitleLanguage()
	{
		return subtitleLanguage;
	}
}
