/*
 * Changes the video-quality list of a single asset in place: it can drop the UHD entry and sort
 * the rest by VideoQuality order. Both methods work directly on the list held by the asset's
 * format information, so callers see the changes on the asset itself.
 */
package de.meldalio.entertaintv.smartphone.utils;

import app.player.VideoQuality;

import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasAssetDetailsContent;

import java.util.List;

public class VideoQualityManager
{
    private final VodasAssetDetailsContent content;

    public VideoQualityManager(VodasAssetDetailsContent content)
    {
        this.content = content;
    }

    /**
     * Sorts the given list in place rather than returning a new one.
     */
    private void sortQualities(List<String> qualities) { qualities.sort(new VideoQualityComparator()); }

    public void removeUhdQuality()
    {
        // Removes the first entry equal to the enum name "UHD", matched case-sensitively; nothing
        // changes if it is absent.
        content.getFormatInformation().getVideoQualities().remove(VideoQuality.UHD.name());
    }

    public void sortVideoQualities()
    {
        sortQualities(content.getFormatInformation().getVideoQualities());
    }
}
