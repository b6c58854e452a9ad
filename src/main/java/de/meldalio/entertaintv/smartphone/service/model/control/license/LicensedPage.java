/*
 * One licensed page: its content plus a starting version, both returned unchanged by getters.
 */
package de.meldalio.entertaintv.smartphone.service.model.control.license;

import java.io.Serializable;

public class LicensedPage implements Serializable
{
    private PageContent pageContent;

    /**
     * Kept as plain text; nothing here parses or compares it.
     */
    private String startingVersion;

    public PageContent getPageContent() {
        return pageContent;
    }

    public String getStartingVersion() {
        return startingVersion;
    }
}
