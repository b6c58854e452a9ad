/*
 * Serializable pair of title and year strings, filled from outside and read via getters.
 */
package de.meldalio.entertaintv.services.model.huawei.search;

import java.io.Serializable;

public class HuaweiFilmography implements Serializable {
	private String title;
	private String year;

	public String getTitle() {
		return title;
	}

	public String getYear() {
		return year;
	}
}
