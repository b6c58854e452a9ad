/*
 * Base list item whose description can be unfolded beneath it as child modules. A subclass builds
 * the children by calling setupDetailsUi: a title holding the description text and, unless the
 * chevron is hidden, a separator. Binding shows a toggle arrow only when the subclass reports the
 * description as visible. Each toggle or bind then runs refreshDetailsStatus, which brings the
 * arrow, the bottom line and detailModule in line with the expanded and chevronHidden flags.
 */
package app.modules;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import de.meldalio.entertaintv.smartphone.components.FlexibleGridModuleLayout;
import de.meldalio.entertaintv.smartphone.components.download.DownloadButtonDelegate;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;

import app.core3.SessionApplication;
import app.download.Downloadable;
import logging.Logger;
import app.resources.ColorIds;
import app.resources.DimenResources;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.ui.holder.AssetListItemViewHolder;

import hu.sydator.commons.threading.Cancellable;
import hu.sydator.commons.widgets.modular.Module;

public abstract class ExpandableDescriptionModule<T> extends BaseListItem<T> implements DownloadButtonDelegate.DownloadCallback, Downloadable, Cancellable {
    protected Module detailModule;

    public ExpandableDescriptionModule(Context context, T item) {
        super(context, item);
    }

    private void onToggleExpanded(AssetListItemViewHolder holder, View view) {
        // The flag is flipped first, because refreshDetailsStatus reads expanded.
        setExpanded(!expanded);
        refreshDetailsStatus(holder);
    }

    /**
     * When expanded, the arrow points up and the bottom line is hidden. detailModule is then added
     * as a child, or removed if the chevron is hidden. When collapsed, the arrow points down and
     * the bottom line shows only while the chevron is visible; this branch does not add or remove
     * any children.
     */
    protected void refreshDetailsStatus(AssetListItemViewHolder holder) {
        Logger.debug("ExpandableDescriptionItemModule", "refreshDetailsStatus()");
        if (expanded) {
            holder.detailsArrowIcon.setImageResource(DrawableIds.ic_expansion_arrow_up);
            holder.detailsArrowIcon.setContentDescription("arrowUp");
            holder.bottomLine.setVisibility(View.GONE);
            if (chevronHidden) {
                removeChild(detailModule);
            } else {
                addChild(detailModule);
            }
        } else {
            holder.detailsArrowIcon.setImageResource(DrawableIds.ic_expansion_arrow_down);
            holder.detailsArrowIcon.setContentDescription("arrowDown");
            holder.bottomLine.setVisibility(chevronHidden ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Adds children only when isDescriptionVisible() is true. Any fields the subclass reads there
     * must therefore be set before this runs; VodDownloadItemModule calls it last in its
     * constructor for that reason.
     */
    protected void setupDetailsUi() {
        Logger.debug("ExpandableDescriptionItemModule", "ExpandableDescriptionItemModule setupDetailsUI()");
        if (isDescriptionVisible()) {
            Logger.debug("ExpandableDescriptionItemModule", "ExpandableDescriptionItemModule addModules");
            Resources res = SessionApplication.getAppContext().getResources();
            String subTitle = getDescription();
            Module titleModule = new TitleModule(subTitle).setLayoutId(LayoutIds.recording_detail_info_content);
            Module separatorModule = new SeparatorModule(res.getColor(ColorIds.white10)).setLayoutId(LayoutIds.module_recording_separator);

            if (AppUtils.isTablet()) {
                int width = res.getDimensionPixelSize(DimenResources.list_module_view_width);
                // On tablets the title and separator are centred to the list width by equal side
                // padding. For example, a 1200 px wide screen with an 800 px list gives (1200 -
                // 800) / 2 = 200 px on each side.
                int sidePadding = (res.getDisplayMetrics().widthPixels - width) / 2;
                FlexibleGridModuleLayout layout = new FlexibleGridModuleLayout()
                        .setPaddingStart(sidePadding)
                        .setPaddingEnd(sidePadding);
                titleModule.setModuleLayout(layout);
                separatorModule.setModuleLayout(layout);
            }

            addChild(titleModule);

            // With the chevron hidden, only the description title is added and no separator.
            if (!chevronHidden) {
                addChild(separatorModule);
            }
        }
    }

    protected abstract String getDescription();

    protected abstract boolean isDescriptionVisible();

    @Override
    public void onBindViewHolder(AssetListItemViewHolder holder) {
        super.onBindViewHolder(holder);
        Logger.debug("ExpandableDescriptionItemModule", "onBindViewHolder");
        if (isDescriptionVisible()) {
            Logger.debug("ExpandableDescriptionItemModule", "onBindViewHolder, shouldShowDetailsUI()");
            holder.detailsArrowIcon.setVisibility(View.VISIBLE);
            // The lambda captures this holder; each new bind replaces the listener, so a recycled
            // holder toggles the module that bound it last.
            holder.detailsArrowIcon.setOnClickListener(v -> onToggleExpanded(holder, v));
        } else {
            Logger.debug("ExpandableDescriptionItemModule", "onBindViewHolder, NOT shouldShowDetailsUI()");
            holder.detailsArrowIcon.setVisibility(View.GONE);
        }
        // Runs on every bind so that a recycled holder shows this module's expanded state instead
        // of the previous one's.
        refreshDetailsStatus(holder);
    }
}
