/*
 * Shows the stored age rating in a rating picker with a formatted summary line, and saves the
 * user's choice back to the data source. Binding fills the picker from the data source and
 * installs a selection callback. Each selection saves the rating, rebuilds the summary from the
 * saved value and then notifies the optional external listener.
 */
package parentalcontrol;

import app.ui.holder.AgeRatingViewHolder;

import de.meldalio.entertaintv.smartphone.model.settings.AgeRating;
import de.meldalio.entertaintv.smartphone.model.settings.AgeRatingDataSource;
import de.meldalio.entertaintv.smartphone.utils.KeyValue;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;

import app.core3.Callback;
import app.resources.StringResources;

import hu.sydator.commons.widgets.modular.ModuleView;
import hu.sydator.commons.widgets.modular.Module;

public class AgeRatingModule extends Module<AgeRatingViewHolder> {

    private AgeRatingDataSource dataSource;
    private Callback<AgeRating> listener;

    public AgeRatingModule(AgeRatingDataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * The save must come before the summary refresh, because updateSummary reads the rating back
     * from the data source rather than from the argument.
     */
    private void onRatingSelected(AgeRatingViewHolder vh, AgeRating rating) {
        dataSource.saveAgeRating(rating);
        updateSummary(vh);
        if (listener != null)
            listener.accept(rating);
    }

    /*
        Helpers
     */

    private void updateSummary(AgeRatingViewHolder vh) {
        // The rating number is turned into a string and substituted for the "age" key of the
        // localized template.
        vh.summaryText.setText(LocalizedText.getFormattedResource(StringResources.parental_control_section_age_ratings_text, KeyValue.ofSingle("age", dataSource.getAgeRating().getRating() + "")));
    }

    /*
        Module
     */

    @Override
    public void onBindViewHolder(AgeRatingViewHolder vh) {
        vh.ratingView.setAgeRating(dataSource.getAgeRating(), true);
        vh.ratingView.setListener(rating -> onRatingSelected(vh, rating));
        updateSummary(vh);
    }

    @Override
    public AgeRatingViewHolder onCreateViewHolder(ModuleView moduleView) {
        return new AgeRatingViewHolder(moduleView);
    }

    /**
     * Returns this so the call can be chained after the constructor; with a null listener,
     * selections are still saved and only the notification is skipped.
     */
    public AgeRatingModule setListener(Callback<AgeRating> listener) {
        this.listener = listener;
        return this;
    }
}
