/*
 * Holds one offer type string with its list of content packages; the class has no accessors.
 */
package de.meldalio.entertaintv.services.model.vodas.asset.details;

import java.io.Serializable;
import java.util.List;

class VodasOfferTypes implements Serializable
{
	private static final long serialVersionUID = -4673722190820015506L;

	private String type;
	private List<String> contentPackages;
}
