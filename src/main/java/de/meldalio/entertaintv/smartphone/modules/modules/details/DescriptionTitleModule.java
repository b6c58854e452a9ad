/*
 * A section header module that shows a title and toggles an indicator view between visible and
 * gone. The setters only change fields, so the view shows a new title or indicator state the next
 * time it is bound.
 */
package de.meldalio.entertaintv.smartphone.modules.modules.details;

import viewholders.DescriptionViewHolder;

import android.view.View;

import hu.sydator.commons.widgets.modular.Module;
import hu.sydator.commons.widgets.modular.ModuleView;

public class DescriptionTitleModule extends Module<DescriptionViewHolder> {
    protected String title;
    protected boolean visible;

    public DescriptionTitleModule(String title, boolean visible) {
        this.title = title;
        this.visible = visible;
        // Gives the module a fixed tag.
        setTag("DESCRIPTION_TITLE");
    }

    @Override
    public void onBindViewHolder(DescriptionViewHolder holder) {
        holder.title.setText(title);
        holder.indicator.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public DescriptionViewHolder onCreateViewHolder(ModuleView view) {
        return new DescriptionViewHolder(view);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
