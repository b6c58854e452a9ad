/*
 * Looks up and keeps the child views of one asset list row from the module_asset_list_item layout.
 * The superclass call comes first because it provides itemView. Each final field is then filled by
 * one findViewById lookup on that view, and none is reassigned afterwards. The holder only stores
 * references: binding code reads the public fields to set text, images, icons and visibility.
 */
package app.ui.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import app.resources.LayoutIds;
import app.resources.ViewIds;

import de.meldalio.entertaintv.smartphone.components.AccessibilityOverriddenRelativeLayout;
import de.meldalio.entertaintv.smartphone.components.CircleActionButtonView;
import de.meldalio.entertaintv.smartphone.components.DetailTypeBadgeView;

import hu.sydator.commons.widgets.modular.ModuleView;

import module.adapter.ModuleAdapter;

public class AssetListItemViewHolder extends ModuleAdapter.ModuleViewHolder {
    public final ViewGroup container;
    public final ImageView arrowIcon;
    public final ImageView detailsArrowIcon;
    public final ImageView playIcon;
    public final CircleActionButtonView downloadButton;
    public final ImageView shiftToTvIcon;
    public final ImageView errorIcon;
    public final ImageView coverImage;
    public final ImageView channelLogo;
    public final TextView title;
    public final ProgressBar progressBar;
    public final TextView detailsText;
    public final DetailTypeBadgeView detailTypeBadge;
    public final FrameLayout actionImagesLayout;
    public final AppCompatCheckBox deleteCheckBox;
    public final View bottomLine;
    public final LinearLayout bottomContainer;
    /**
     * The field is typed as the custom AccessibilityOverriddenRelativeLayout, so the generic
     * lookup result is cast to that class on assignment. A view of another class under this id
     * would throw ClassCastException while the holder is being built.
     */
    public final AccessibilityOverriddenRelativeLayout contentHolder;
    public final View swipeTutorialLayout;

    /**
     * findViewById returns null when an id is absent from the layout, so a field stays null if the
     * layout lacks that view. Binding code that touches an optional view has to allow for null.
     */
    public AssetListItemViewHolder(ModuleView moduleView) {
        super(moduleView, LayoutIds.module_asset_list_item);
        this.container = itemView.findViewById(ViewIds.layoutContainer);
        this.arrowIcon = itemView.findViewById(ViewIds.imageViewArrow);
        this.detailsArrowIcon = itemView.findViewById(ViewIds.imageViewDetailsArrow);
        this.playIcon = itemView.findViewById(ViewIds.imageViewPlay);
        this.downloadButton = itemView.findViewById(ViewIds.actionButtonDownload);
        this.shiftToTvIcon = itemView.findViewById(ViewIds.imageViewShiftToTv);
        this.errorIcon = itemView.findViewById(ViewIds.imageViewError);
        this.coverImage = itemView.findViewById(ViewIds.imageViewCover);
        this.channelLogo = itemView.findViewById(ViewIds.imageViewChannelLogo);
        this.title = itemView.findViewById(ViewIds.textViewTitle);
        this.progressBar = itemView.findViewById(ViewIds.progressBar);
        this.detailsText = itemView.findViewById(ViewIds.textViewDetails);
        this.detailTypeBadge = itemView.findViewById(ViewIds.detailTypeBadge);
        this.actionImagesLayout = itemView.findViewById(ViewIds.frameLayoutActionImages);
        this.deleteCheckBox = itemView.findViewById(ViewIds.checkBoxDelete);
        this.bottomLine = itemView.findViewById(ViewIds.bottomLine);
        this.bottomContainer = itemView.findViewById(ViewIds.bottomContainer);
        this.contentHolder = itemView.findViewById(ViewIds.contentHolder);
        this.swipeTutorialLayout = itemView.findViewById(ViewIds.layoutSwipeTutorial);
    }
}
