/*
 * Serializable record of a partner's id, name and logo string, exposed through getters with no
 * setters or logic.
 */
package de.meldalio.entertaintv.services.model.huawei.search;

import java.io.Serializable;

public class HuaweiPartner implements Serializable {
	private String partnerId;
	private String name;
	private String logo;

	public String getLogo() {
		return logo;
	}

	public String getName() {
		return name;
	}

	public String getPartnerId() {
		return partnerId;
	}
}
