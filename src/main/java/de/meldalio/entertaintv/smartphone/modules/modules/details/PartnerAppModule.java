/*
 * Detail-screen module that binds a single row offering to open the asset in a partner app.
 * Binding fills in an accent-tinted button, a fixed label, the partner's display name and a link
 * icon. It also makes the whole row clickable, launching the partner's URL through
 * AppUtils.openExternalLink. The partner information is given at construction and read again at
 * bind and click time.
 */
package de.meldalio.entertaintv.smartphone.modules.modules.details;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.ColorInt;

import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasPartnerInformation;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.AgeRatingOverride;

import app.resources.ColorIds;
import app.resources.DrawableIds;
import app.resources.StringResources;

import app.core3.SessionApplication;

import holders.DetailViewHolder;

import hu.sydator.commons.widgets.modular.Module;
import hu.sydator.commons.widgets.modular.ModuleView;

/**
 * Module showing a link to watch the asset in a partner app on the detail screen.
 */
public class PartnerAppModule extends Module<DetailViewHolder> {
    @ColorInt
    private int backgroundColor = Color.TRANSPARENT;

    private VodasPartnerInformation partnerInformation;

    public PartnerAppModule(VodasPartnerInformation partnerInformation) {
        this.partnerInformation = partnerInformation;
    }

    private @ColorInt
    int getAccentColor() {
        // Calls AgeRatingOverride's getValueOrDefault with the app's accentDarker color as the
        // default, looked up again on every bind.
        return AgeRatingOverride.getInstance().getValueOrDefault(SessionApplication.getAppContext().getColor(ColorIds.accentDarker));
    }

    private ColorStateList getAccentColorStateList() {
        return ColorStateList.valueOf(getAccentColor());
    }

    /**
     * Prefers the partner name; TextUtils.isEmpty treats null and empty alike, so either one falls
     * back to getName().
     */
    private String getDisplayName() {
        String displayName = partnerInformation.getPartnerName();
        if (!TextUtils.isEmpty(displayName)) {
            return displayName;
        } else {
            return partnerInformation.getName();
        }
    }

    private void openPartnerApp(View view) {
        // Passes both the partner id and the launch URL on to openExternalLink.
        AppUtils.openExternalLink(view.getContext(), partnerInformation.getPartnerId(), partnerInformation.getLaunchUrl());
    }

    @Override
    public void onBindViewHolder(DetailViewHolder holder) {
        holder.actionButton.setBackgroundResource(DrawableIds.detail_button_accent);
        holder.actionButton.setBackgroundTintList(getAccentColorStateList());
        holder.actionLabel.setText(LocalizedText.getResourceText(StringResources.detail_watch_in_another_app));
        holder.partnerText.setText(getDisplayName());
        holder.actionIcon.setImageResource(DrawableIds.ic_link_to_app);

        holder.itemView.setBackgroundColor(backgroundColor);
        // The whole row, not only the action button, is the click target.
        holder.itemView.setOnClickListener(this::openPartnerApp);
    }

    @Override
    public DetailViewHolder onCreateViewHolder(ModuleView moduleView) {
        return new DetailViewHolder(moduleView);
    }

    /**
     * Returns this for chaining; the color is only applied on the next bind.
     */
    public PartnerAppModule setBackgroundColor(@ColorInt int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }
}
