/*
 * Holds the views of one asset tile from the module_vodas_asset layout. Besides the lookups, it
 * has two binding helpers. updateIndexNumber shows or hides a numbered badge derived from the
 * adapter position, and setTitles writes the title and subtitle while resetting their line
 * settings. Both only touch views found in the constructor, so they need no particular order
 * between them.
 */
package app.ui.holder;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.resources.ColorIds;
import app.resources.LayoutIds;
import app.resources.ViewIds;

import de.meldalio.entertaintv.smartphone.utils.AgeRatingOverride;

import hu.sydator.commons.widgets.AspectAwareFrameLayout;
import hu.sydator.commons.widgets.modular.ModuleView;

import module.adapter.ModuleAdapter;

public class VodAssetViewHolder extends ModuleAdapter.ModuleViewHolder {
    public final AspectAwareFrameLayout frameLayout;
    public final ImageView image;
    public final ImageView fallbackChannelLogo;
    public final TextView title;
    public final TextView subTitle;
    public final ImageView channelLogo;
    public final ImageView gradient;
    public final TextView indexNumberText;
    public final ProgressBar progressBar;

    public VodAssetViewHolder(ModuleView moduleView) {
        super(moduleView, LayoutIds.module_vodas_asset);
        this.frameLayout = itemView.findViewById(ViewIds.aspectAwareFrameLayout);
        this.image = itemView.findViewById(ViewIds.imageView);
        this.fallbackChannelLogo = itemView.findViewById(ViewIds.imageViewFallbackChannelLogo);
        this.title = itemView.findViewById(ViewIds.textViewTitle);
        this.subTitle = itemView.findViewById(ViewIds.textViewSubTitle);
        this.channelLogo = itemView.findViewById(ViewIds.imageViewChannelLogo);
        this.gradient = itemView.findViewById(ViewIds.imageViewGradient);
        this.indexNumberText = itemView.findViewById(ViewIds.textViewIndexNumber);
        this.progressBar = itemView.findViewById(ViewIds.progressBar);
    }

    /**
     * The number shown is one-based and shifted back by offset: at adapter position 4 with offset
     * 2, the badge reads 3. The tint comes from AgeRatingOverride's getValueOrDefault with the
     * accentDarker color as its default, and ColorStateList.valueOf applies that one color to
     * every state.
     */
    @SuppressLint("SetTextI18n")
    public void updateIndexNumber(boolean showIndexNumber, int offset) {
        if (showIndexNumber) {
            this.indexNumberText.setVisibility(View.VISIBLE);
            int index = this.getAdapterPosition() + 1 - offset;
            this.indexNumberText.setText(index + "");
            int indexColor = AgeRatingOverride.getInstance().getValueOrDefault(this.getContext().getColor(ColorIds.accentDarker));
            this.indexNumberText.setBackgroundTintList(ColorStateList.valueOf(indexColor));
        } else {
            // GONE rather than INVISIBLE, so the hidden badge takes up no layout space.
            this.indexNumberText.setVisibility(View.GONE);
        }
    }

    /**
     * The title is set to a single line with no ellipsis on every call, and setLineSpacing(0, 1)
     * means no extra spacing and a 1.0 multiplier. As a result, settings left on the view earlier
     * don't carry over.
     */
    public void setTitles(String titleText, String subTitleText) {
        this.title.setLines(1);
        this.title.setEllipsize(null);
        this.title.setSingleLine(true);
        this.title.setLineSpacing(0, 1);
        this.title.setText(titleText);

        // TextUtils.isEmpty treats null and "" alike, so either one hides the subtitle and also
        // clears its previous text.
        if (TextUtils.isEmpty(subTitleText)) {
            this.subTitle.setVisibility(View.GONE);
            this.subTitle.setText("");
        } else {
            this.subTitle.setVisibility(View.VISIBLE);
            this.subTitle.setEllipsize(null);
            this.subTitle.setSingleLine(true);
            this.subTitle.setText(subTitleText);
        }
    }
}
