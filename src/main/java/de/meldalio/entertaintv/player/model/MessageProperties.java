/*
 * A serializable holder of three public, mutable string fields with no defaults or behavior.
 */
package de.meldalio.entertaintv.player.model;

import java.io.Serializable;

public class MessageProperties implements Serializable
{
    private static final long serialVersionUID = 960881852485564928L;

    public String SCHEME_URI_DVB_URL;
    public String SCHEME_VALUE;
    public String SCHEME_PATH;

}
