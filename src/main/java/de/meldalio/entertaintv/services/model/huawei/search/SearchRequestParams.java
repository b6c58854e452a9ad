/*
 * Mutable collection of search request settings. Each setter stores its value unchecked and
 * returns this, so calls can be chained. Defaults are page size 20, offset 0, hideUnrated false
 * and hideAgeRating -1. Profile, query, ids, filters and sort stay null until set.
 */
package de.meldalio.entertaintv.services.model.huawei.search;

import java.util.Map;

public class SearchRequestParams {
	private SearchProfile profile;
	private String query;
	private String channelMapId;
	private String groupId;
	/**
	 * Default page size when setSize is never called. Neither size nor offset is range-checked, so
	 * zero or negative values pass through.
	 */
	private int size = 20;
	private int offset;
	/**
	 * Stored by reference and not copied, so later changes to the caller's map are visible through
	 * getFilters.
	 */
	private Map<String, HuaweiNavigatorEntry> filters;
	private HuaweiSortCriteria sortCriteria;
	private boolean hideUnrated;
	/**
	 * Defaults to -1 when setHideAgeRating is never called. The value is returned exactly as
	 * stored, with no range check.
	 */
	private int hideAgeRating = -1;
	private String partnerMapId;

	public String getChannelMapId() {
		return channelMapId;
	}

	public Map<String, HuaweiNavigatorEntry> getFilters() {
		return filters;
	}

	public String getGroupId() {
		return groupId;
	}

	public int getHideAgeRating() {
		return hideAgeRating;
	}

	public int getOffset() {
		return offset;
	}

	public String getPartnerMapId() {
		return partnerMapId;
	}

	public SearchProfile getProfile() {
		return profile;
	}

	public String getQuery() {
		return query;
	}

	public int getSize() {
		return size;
	}

	public HuaweiSortCriteria getSortCriteria() {
		return sortCriteria;
	}

	/**
	 * Plain getter for the hideUnrated flag, named without the get prefix.
	 */
	public boolean hideUnrated() {
		return hideUnrated;
	}

	public SearchRequestParams setChannelMapId(String channelMapId) {
		this.channelMapId = channelMapId;
		return this;
	}

	public SearchRequestParams setFilters(Map<String, HuaweiNavigatorEntry> filters) {
		this.filters = filters;
		return this;
	}

	public SearchRequestParams setGroupId(String groupId) {
		this.groupId = groupId;
		return this;
	}

	public SearchRequestParams setHideAgeRating(int hideAgeRating) {
		this.hideAgeRating = hideAgeRating;
		return this;
	}

	public SearchRequestParams setHideUnrated(boolean hideUnrated) {
		this.hideUnrated = hideUnrated;
		return this;
	}

	public SearchRequestParams setOffset(int offset) {
		this.offset = offset;
		return this;
	}

	public SearchRequestParams setPartnerMapId(String partnerMapId) {
		this.partnerMapId = partnerMapId;
		return this;
	}

	/**
	 * A null profile is accepted and returned as null by getProfile; nothing here substitutes ALL.
	 */
	public SearchRequestParams setProfile(SearchProfile profile) {
		this.profile = profile;
		return this;
	}

	public SearchRequestParams setQuery(String query) {
		this.query = query;
		return this;
	}

	public SearchRequestParams setSize(int size) {
		this.size = size;
		return this;
	}

	public SearchRequestParams setSortCriteria(HuaweiSortCriteria sortCriteria) {
		this.sortCriteria = sortCriteria;
		return this;
	}
}
