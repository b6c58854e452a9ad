/*
 * Contract for anything that supplies tracking hit parameters as a string-keyed map of objects.
 */
package de.meldalio.entertaintv.services.model.analytics;

import java.util.Map;

public interface HitParameters
{
	Map<String, Object> getParams();
}
