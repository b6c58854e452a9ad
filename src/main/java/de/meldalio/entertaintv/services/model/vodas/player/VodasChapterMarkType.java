/*
 * Lists the chapter mark kinds, each tied to the title string the JSON carries, and maps a title
 * back to its constant by linear search.
 */
package de.meldalio.entertaintv.services.model.vodas.player;

/**
 * Represents the different types of Chapter Marks
 */

public enum VodasChapterMarkType {
	FILE_START("FileStart"),
	STUDIO_START("StudioStart"),
	STUDIO_END("StudioEnd"),
	RECAP_START("RecapStart"),
	RECAP_END("RecapEnd"),
	INTRO_START("IntroStart"),
	INTRO_END("IntroEnd"),
	END_CREDITS_START("EndCreditsStart"),
	FILE_END("FileEnd");

	/**
	 * Cached once because values() returns a new array on every call.
	 */
	private static final VodasChapterMarkType[] copyOfValues = values();
	String title;

	VodasChapterMarkType(String title) {
		this.title = title;
	}

	public static VodasChapterMarkType getFromValue(String value) {
		for (VodasChapterMarkType type : copyOfValues) {
			if (type.title.equals(value)) {
				return type;
			}
		}

		// Unknown or null titles give null; matching is case-sensitive.
		return null;
	}

	public String getTitle() {
		return title;
	}
}
