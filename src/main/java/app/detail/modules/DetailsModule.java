/*
 * Base class for modules that render an asset's details, which callers hand in through setDetails
 * before the module is bound.
 */
package app.detail.modules;

import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasAssetDetailsContent;

import hu.sydator.commons.widgets.modular.Module;

import module.adapter.ModuleAdapter;

public abstract class DetailsModule <ViewHolder extends ModuleAdapter.ModuleViewHolder> extends Module<ViewHolder> {

    /**
     * Null until setDetails is called, so subclasses must not read it earlier.
     */
    protected VodasAssetDetailsContent details;

    public void setDetails(VodasAssetDetailsContent details) {
        this.details = details;
    }

}
