/*
 * Empty serializable base that gives page and lane models one common type.
 */
package de.meldalio.entertaintv.services.model.vodas.page;

import java.io.Serializable;

public class VodasPage implements Serializable
{
}
