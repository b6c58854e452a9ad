/*
 * Exposes one series flag, which reports no seasons only when the stored text is exactly "1".
 */
package de.meldalio.entertaintv.services.model.huawei.channel;

import java.io.Serializable;

public class HuaweiEpisodeInformation implements Serializable
{
    private String seriesHasNoSeasons;

    public boolean seriesHasNoSeasons()
    {
        return "1".equals(this.seriesHasNoSeasons);
    }
}
