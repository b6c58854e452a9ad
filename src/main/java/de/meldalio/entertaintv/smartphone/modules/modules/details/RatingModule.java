/*
 * Shows the community star rating with a tint from AgeRatingOverride, falling back to
 * accentDarker. Next to it is a review line such as "(<count> reviews) <source>". The details come
 * from DetailsModule and are set in the constructor.
 */
package de.meldalio.entertaintv.smartphone.modules.modules.details;

import viewholder.RatingViewHolder;

import android.content.res.ColorStateList;
import android.text.TextUtils;

import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasAssetDetailsContent;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasContentInformation;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasMajorRating;
import de.meldalio.entertaintv.smartphone.utils.KeyValue;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.AgeRatingOverride;

import app.resources.ColorIds;
import app.resources.StringResources;

import hu.sydator.commons.widgets.modular.ModuleView;

import app.detail.modules.DetailsModule;

public class RatingModule extends DetailsModule<RatingViewHolder> {

    public RatingModule(VodasAssetDetailsContent details) {
        this.details = details;
    }

    @Override
    public RatingViewHolder onCreateViewHolder(ModuleView parent) {
        return new RatingViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RatingViewHolder viewHolder) {
        VodasContentInformation info = details.getContentInformation();

        viewHolder.ratingBar.setRating(info.getCommunityRatingStars());

        // The progress tint is the override value, or the accentDarker color when no override
        // applies.
        viewHolder.ratingBar.setProgressTintList(ColorStateList.valueOf(
                AgeRatingOverride.getInstance().getValueOrDefault(viewHolder.getContext().
                        getColor(ColorIds.accentDarker))));

        VodasMajorRating rating = info.getMajorRating();
        String source = "(";
        // A count of 0 or 1 uses the singular resource. The closing parenthesis comes before the
        // source, so the source sits outside it.
        if (rating != null) {
            int count = rating.getCount();
            source += LocalizedText.getFormattedResource(count <= 1 ? StringResources.details_rating_review : StringResources.details_rating_reviews, KeyValue.ofSingle("reviews", count + ""));
            source += ")";
            if (!TextUtils.isEmpty(rating.getSource())) {
                source += " " + rating.getSource();
            }
        } else {
            // Without a major rating, the line shows the singular resource with a count of "0" and
            // no source.
            source += LocalizedText.getFormattedResource(StringResources.details_rating_review, KeyValue.ofSingle("reviews", "0"));
            source += ")";
        }
        viewHolder.ratingText.setText(source);
    }

}
