/*
 * Hands the rating layout id to the module adapter's holder base, then keeps the star bar and
 * value text found in its item view so that binding code reaches them directly.
 */
package viewholder;

import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRatingBar;

import app.resources.LayoutIds;
import app.resources.ViewIds;

import hu.sydator.commons.widgets.modular.ModuleView;

import module.adapter.ModuleAdapter;

/**
 * The community rating of an asset: stars and their value.
 */
public class RatingViewHolder extends ModuleAdapter.ModuleViewHolder {

    public final AppCompatRatingBar ratingBar;
    public final TextView ratingText;

    public RatingViewHolder(ModuleView moduleView) {
        super(moduleView, LayoutIds.module_details_rating);
        // findViewById returns null when the layout lacks an id, so a missing view surfaces only
        // when a field is used.
        this.ratingBar = itemView.findViewById(ViewIds.ratingBar);
        this.ratingText = itemView.findViewById(ViewIds.textViewValue);
    }
}
