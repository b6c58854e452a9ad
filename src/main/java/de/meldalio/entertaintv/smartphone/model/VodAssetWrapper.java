/*
 * Plain mutable holder bundling one VOD asset's detail views, its player data, product suggestions
 * and a playability flag. It has no logic; callers fill and read the public fields directly.
 */
package de.meldalio.entertaintv.smartphone.model;

import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasAssetDetailsContent;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasProductSuggestion;
import de.meldalio.entertaintv.services.model.vodas.player.VodasPlayer;

import java.util.List;

public class VodAssetWrapper {
    public VodasAssetDetailsContent details;
    public VodasAssetDetailsContent originalDetails;
    public VodasAssetDetailsContent originalSeasonDetails;
    public VodasAssetDetailsContent seriesDetails;
    public VodasPlayer player;
    public List<VodasProductSuggestion> suggestions;
    public boolean canPlay;
}
