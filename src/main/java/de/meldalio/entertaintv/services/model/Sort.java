/*
 * Serializable contract for a sort choice, exposing its caption and whether it is selected.
 */
package de.meldalio.entertaintv.services.model;

import java.io.Serializable;

public interface Sort extends Serializable
{
   String getCaption();
   boolean isSelected();
}
