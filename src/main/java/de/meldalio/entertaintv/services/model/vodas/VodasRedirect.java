/*
 * Represents a redirect response and offers a text check for spotting one in raw JSON before
 * parsing it.
 */
package de.meldalio.entertaintv.services.model.vodas;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VodasRedirect implements Serializable {

    private static final long serialVersionUID = -2657903095039037185L;

    @SerializedName("$type")
    private String type;

    private String redirectUrl;

    public String getRedirectUrl() {
        return redirectUrl;
    }

    /**
     * Case-insensitive, so a "$type" of "Redirect" also counts.
     */
    public boolean isRedirect() {
        return "redirect".equalsIgnoreCase(type);
    }

    /**
     * A plain substring test on the raw text: both the quoted word "redirect" and the quoted key
     * "redirectUrl" must appear somewhere in it, and a null argument throws a
     * NullPointerException.
     */
    public static boolean isRedirect(final String context) {
        return context.contains("\"redirect\"") && context.contains("\"redirectUrl\"");
    }
}
