package de.meldalio.entertaintv.services.model.huawei.search;

/**
 * A sort order the search offers; the id is sent back as the sort parameter.
 */
public class HuaweiSortCriteria {
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
