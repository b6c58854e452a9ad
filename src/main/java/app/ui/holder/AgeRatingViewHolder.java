package app.ui.holder;

import android.widget.TextView;

import app.resources.ViewIds;

import de.meldalio.entertaintv.smartphone.R;
import de.meldalio.entertaintv.smartphone.components.settings.AgeRatingContainerView;

import hu.sydator.commons.widgets.modular.ModuleView;

import module.adapter.ModuleAdapter;

/**
 * Holder of the age rating setting: the row of ratings to pick from and the summary of the stored
 * one.
 */
public class AgeRatingViewHolder extends ModuleAdapter.ModuleViewHolder {

    public final TextView summaryText;
    public final AgeRatingContainerView ratingView;

    public AgeRatingViewHolder(ModuleView moduleView) {
        super(moduleView, R.layout.module_age_rating);
        this.summaryText = itemView.findViewById(ViewIds.textViewDescription);
        this.ratingView = itemView.findViewById(ViewIds.ageRatingContainerView);
    }
}
