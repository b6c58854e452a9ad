/*
 * Deserialized search reply holding the paging offset, sort key, group and item totals,
 * navigators, results and sort criteria. All of it is read through getters.
 */
package de.meldalio.entertaintv.services.model.huawei.search;

import de.meldalio.entertaintv.services.util.ServiceTools;

import java.util.List;

public class HuaweiSearchResponse {
	private int offset;
	private String sort;
	private int totalGroups;
	private int totalItems;

	private List<HuaweiNavigator> navigators;
	private List<HuaweiSearchResult> results;
	private List<HuaweiSortCriteria> sortCriteria;

	/**
	 * Returns the first navigator whose id is "type". It returns null when navigators is null or
	 * empty or none matches. A navigator with a null id is simply skipped, because the literal is
	 * the receiver of equals.
	 */
	public HuaweiNavigator getCategories() {
		if (ServiceTools.isEmpty(navigators)) {
			return null;
		}
		for (HuaweiNavigator nav : navigators) {
			if ("type".equals(nav.getId())) {
				return nav;
			}
		}
		return null;
	}

	public List<HuaweiNavigator> getNavigators() {
		return navigators;
	}

	public int getOffset() {
		return offset;
	}

	public List<HuaweiSearchResult> getResults() {
		return results;
	}

	public String getSort() {
		return sort;
	}

	public List<HuaweiSortCriteria> getSortCriteria() {
		return sortCriteria;
	}

	public int getTotalGroups() {
		return totalGroups;
	}

	public int getTotalItems() {
		return totalItems;
	}
}
