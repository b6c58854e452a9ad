package de.meldalio.entertaintv.services.model.huawei.search;

import java.util.List;

/**
 * A facet of a search response, e.g. the "type" navigator whose entries are the categories.
 */
public class HuaweiNavigator {
	private String id;
	private String name;
	private List<HuaweiNavigatorEntry> entries;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<HuaweiNavigatorEntry> getEntries() {
		return entries;
	}
}
