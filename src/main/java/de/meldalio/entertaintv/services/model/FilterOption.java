/*
 * Serializable contract for a filter option that exposes only its display caption.
 */
package de.meldalio.entertaintv.services.model;

import java.io.Serializable;

public interface FilterOption extends Serializable
{
   String getCaption();
}
