package de.meldalio.entertaintv.services.model.huawei.search;

import de.meldalio.entertaintv.services.model.FilterOption;

/**
 * One value of a search navigator with the number of results it holds.
 */
public class HuaweiNavigatorEntry implements FilterOption {
	private String id;
	private String name;
	private String caption;
	private int size;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCaption() {
		return caption;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}
}
