/*
 * Manages swipe-to-delete for one module list, holding at most one swiped item at a time. The
 * constructor configures the host's swipeable view, and a finished swipe arrives in onSwipe, which
 * collapses expanded modules and calls beginSwipe. beginSwipe records the item, blocks touch and
 * tells the host. The host then ends the swipe with either confirmSwipe, which deletes the item
 * and saves the scroll position, or cancelSwipe, which swipes the row back; a click while touch is
 * blocked also cancels. When the host supplies no view, the controller stays uninitialized and the
 * guarded methods do nothing.
 */
package de.meldalio.entertaintv.smartphone.utils;

import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import logging.Logger;
import app.resources.ColorIds;
import app.resources.DimenResources;
import app.resources.DrawableIds;
import app.ui.holder.AssetListItemViewHolder;

import de.meldalio.entertaintv.smartphone.components.SelectivelySwipeableModuleView;

import hu.sydator.commons.widgets.modular.Module;

import module.adapter.ModuleAdapter;

import ui.expandable.ExpandableModule;

public class SwipeDeleteController {
    private static final String logTag = "D2";

    private final SwipeHost host;

    private final SelectivelySwipeableModuleView moduleView;
    /**
     * Set when a swipe turned off the background decoration for an expanded module; cancel and
     * confirm turn it back on while this is set.
     */
    private boolean decorationWasDisabled = false;

    /**
     * False when the host returned no view; the guarded public methods then return without acting.
     */
    private boolean initialized = false;

    /**
     * The item waiting for confirm or cancel; null when none is pending.
     */
    private Module swipedItem;

    public SwipeDeleteController(Context context, SwipeHost host) {
        this.host = host;
        this.moduleView = host.getSwipeableModuleView();

        if (this.moduleView == null) {
            Logger.debug(logTag, "Can't initialize SelectivelySwipeableModuleView. Swiping is off");
            return;
        }

        // applySettings applies the whole builder chain at once. Only AssetListItemViewHolder rows
        // can be swiped, clicks while touch is blocked cancel the pending swipe, and completed
        // swipes go to onSwipe.
        this.moduleView.setupSwipe()
                .setBackgroundColor(ContextCompat.getColor(context, ColorIds.swipe_to_delete_background))
                .setIcon(ContextCompat.getDrawable(context, DrawableIds.ic_delete))
                .setIconMargin(context.getResources().getDimension(DimenResources.swipe_to_delete_icon_margin))
                .setAnimationEnd(3)
                .setSwipeEnabled(true)
                .setBackgroundItemDecorationEnabled(true)
                .addSwipeEnabledViewHolderClass(AssetListItemViewHolder.class)
                .setViewClickedWhileTouchBlockedListener(this::onViewClickedWhileTouchBlocked)
                .setSwipeCallback(this::onSwipe)
                .applySettings();

        this.initialized = true;
    }

    private void onViewClickedWhileTouchBlocked(View view) {
        cancelSwipe();
    }

    private void onSwipe(RecyclerView.ViewHolder viewHolder) {
        // Only rows backed by a module can be tracked; other holders are ignored.
        if (!(viewHolder instanceof ModuleAdapter.ModuleViewHolder)) return;

        Module swipedModule = ((ModuleAdapter.ModuleViewHolder) viewHolder).getModule();

        // If the module is expandable and is expanded:
        // - disable the background item decoration
        // - collapse the module
        if (swipedModule instanceof ExpandableModule && ((ExpandableModule) swipedModule).isExpanded()) {
            // The decoration is only turned off if it was on, so a later restore does not enable
            // something that was off before.
            if (moduleView.getBackgroundItemDecorationEnabled()) {
                decorationWasDisabled = true;
                moduleView.enableBackgroundItemDecoration(false);
            }

            ((ExpandableModule) swipedModule).setExpanded(false);
        }

        beginSwipe(swipedModule);
    }

    public void cancelSwipe() {
        if (!initialized || !hasSwipedItem()) return;

        if (decorationWasDisabled) {
            moduleView.enableBackgroundItemDecoration(true);
        }

        host.beginSwipeAction();
        // swipeBack needs swipedItem, so the item is cleared only afterwards.
        moduleView.swipeBack(swipedItem);
        swipedItem = null;
        moduleView.blockTouch(false);

        // Only cancelling calls onSwipeFinished; confirming hands the item to deleteItem instead.
        host.onSwipeFinished();
    }

    public void confirmSwipe() {
        if (!initialized || !hasSwipedItem()) return;

        if (decorationWasDisabled) {
            moduleView.enableBackgroundItemDecoration(true);
        }

        host.beginSwipeAction();
        host.deleteItem(swipedItem);
        swipedItem = null;
        moduleView.blockTouch(false);
        // Saving after the delete lets restoreScrollPosition return the list to its place once it
        // has changed.
        moduleView.saveCrollPosition();
    }

    public boolean hasSwipedItem() {
        return this.swipedItem != null;
    }

    public void restoreScrollPosition() {
        if (!initialized) return;

        moduleView.restoreSavedScrollPosition();
        // The saved position is cleared right after it is applied.
        moduleView.clearSavedScrollPosition();
    }

    public void setSwipeDisabled(boolean disabled) {
        moduleView.enableSwipe(!disabled);
    }

    public void beginSwipe(Module module) {
        // While one item is pending, further swipes are ignored.
        if (!initialized || hasSwipedItem()) return;

        // Touch stays blocked until cancelSwipe or confirmSwipe releases it.
        moduleView.blockTouch(true);
        swipedItem = module;

        host.onItemSwiped(swipedItem);
    }

    /**
     * Implemented by the screen that owns the list; it supplies the view and carries out deletion.
     */
    public interface SwipeHost {
        void onItemSwiped(Module module);

        void onSwipeFinished();

        void beginSwipeAction();

        void deleteItem(Module module);

        SelectivelySwipeableModuleView getSwipeableModuleView();

        SwipeDeleteController getController();
    }
}
