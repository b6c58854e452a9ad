/*
 * Module that makes a DetailsEmptyViewHolder for its parent and binds no data, so the view keeps
 * whatever its holder's constructor set up.
 */
package de.meldalio.entertaintv.smartphone.modules.modules.details;

import hu.sydator.commons.widgets.modular.Module;
import hu.sydator.commons.widgets.modular.ModuleView;

import viewholder.DetailsEmptyViewHolder;

public class DetailsEmptyModule extends Module<DetailsEmptyViewHolder> {

    @Override
    public DetailsEmptyViewHolder onCreateViewHolder(ModuleView parent) {
        return new DetailsEmptyViewHolder(parent);
    }

    /**
     * The holder carries no data, so there is nothing to bind.
     */
    @Override
    public void onBindViewHolder(DetailsEmptyViewHolder viewHolder) {
        // Nothing to do here
    }
}
