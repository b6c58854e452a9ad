/*
 * Contract for a timed item with a title and an image plus its aspect, bounded by start and end
 * milliseconds.
 */
package de.meldalio.entertaintv.services.model;

public interface LiveItem
{

	String getImageUrl();
	
	String getTitle();
	
	float getImageAspect();
	
	long getStartMillis();
	
	long getEndMillis();
}
