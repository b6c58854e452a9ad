/*
 * Read-only view of a filter entry: its caption, selection flag and value.
 */
package de.meldalio.entertaintv.services.model;

import java.io.Serializable;

public interface Filter extends Serializable
{
   String getCaption();

   boolean isSelected();

   String getValue();
}
