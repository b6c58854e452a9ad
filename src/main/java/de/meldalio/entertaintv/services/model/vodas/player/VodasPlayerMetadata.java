/*
 * Metadata for the asset a player shows: identifiers and titles, descriptions, genre and
 * production facts, language lists, episode numbering, image links and chapter marks. It is filled
 * by JSON deserialization and read through getters only. Path annotations flatten the image and
 * trick play fields from nested href objects.
 */
package de.meldalio.entertaintv.services.model.vodas.player;

import java.io.Serializable;
import java.util.List;

import jsonpath.JsonPaths;

public class VodasPlayerMetadata implements Serializable {
	private static final long serialVersionUID = 5214183722008424384L;

	/**
	 * Each path reads the href inside a nested link object, so these fields hold URL strings
	 * rather than link objects.
	 */
	@JsonPaths.Path("smallCoverImage/href")
	private String smallCoverImage;
	@JsonPaths.Path("teaserImage/href")
	private String teaserImage;
	@JsonPaths.Path("teaserImageWide/href")
	private String teaserImageWide;
	@JsonPaths.Path("titleImage/href")
	private String titleImage;
	@JsonPaths.Path("trickPlayIndex/href")
	private String trickPlayIndex;

	private String assetType;
	private String category;
	private String cmlsId;
	private String description;
	private String director;
	private String featureType;
	private String fullDescription;
	private String id;
	private String identifier;
	private String mainGenre;
	private String metadataDescription;
	private String originalTitle;
	private String seriesTitle;
	private String sourceType;
	private String title;
	private String childProtectionInfo;

	/**
	 * Primitive ints fall back to 0 when the value is absent, so a runtime or year of 0 can mean a
	 * real zero or a missing value.
	 */
	private int runtimeInSeconds;
	private int yearOfProduction;

	/**
	 * No list is initialized, so each one stays null when the JSON omits it; check for null before
	 * iterating.
	 */
	private List<VodasChapterMark> chapterMarks;
	private List<String> countriesOfProduction;
	private List<String> languages;
	private List<String> subtitleLanguages;
	/**
	 * False when the value is absent.
	 */
	private boolean isHDR;
	/**
	 * Boxed Integers stay null when absent, which keeps a missing season or episode distinct from
	 * 0, unlike the int fields above.
	 */
	private Integer seasonOrdinal;
	private Integer episodeOrdinal;
	private Integer episodesProduced;

	public String getAssetType() {
		return assetType;
	}

	public String getCategory() {
		return category;
	}

	/**
	 * When parsed with VsonParser's mapper, each mark gets its type from its title string through
	 * ChapterMarkTypeDeserializer; the type is null for unknown titles.
	 */
	public List<VodasChapterMark> getChapterMarks() {
		return chapterMarks;
	}

	public String getChildProtectionInfo() {
		return childProtectionInfo;
	}

	public String getCmlsId() {
		return cmlsId;
	}

	public List<String> getCountriesOfProduction() {
		return countriesOfProduction;
	}

	public String getDescription() {
		return description;
	}

	public String getDirector() {
		return director;
	}

	public Integer getEpisodeOrdinal() {
		return episodeOrdinal;
	}

	public Integer getEpisodesProduced() {
		return episodesProduced;
	}

	public String getFeatureType() {
		return featureType;
	}

	public String getFullDescription() {
		return fullDescription;
	}

	public String getId() {
		return id;
	}

	public String getIdentifier() {
		return identifier;
	}

	public List<String> getLanguages() {
		return languages;
	}

	public String getMainGenre() {
		return mainGenre;
	}

	public String getMetadataDescription() {
		return metadataDescription;
	}

	public String getOriginalTitle() {
		return originalTitle;
	}

	public int getRuntimeInSeconds() {
		return runtimeInSeconds;
	}

	public Integer getSeasonOrdinal() {
		return seasonOrdinal;
	}

	public String getSeriesTitle() {
		return seriesTitle;
	}

	public String getSmallCoverImage() {
		return smallCoverImage;
	}

	public String getSourceType() {
		return sourceType;
	}

	public List<String> getSubtitleLanguages() {
		return subtitleLanguages;
	}

	public String getTeaserImage() {
		return teaserImage;
	}

	public String getTeaserImageWide() {
		return teaserImageWide;
	}

	public String getTitle() {
		return title;
	}

	public String getTitleImage() {
		return titleImage;
	}

	public String getTrickPlayIndex() {
		return trickPlayIndex;
	}

	public int getYearOfProduction() {
		return yearOfProduction;
	}

	public boolean isHDR() {
		return isHDR;
	}
}
