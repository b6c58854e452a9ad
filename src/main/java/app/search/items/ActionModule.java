/*
 * Renders one search-history row as a text label and a delete icon, both reporting the same label
 * string to an ItemActionListener. The separator is shown only when showRemove is set. On tablets
 * the constructor also centres the row by adding equal padding on both sides.
 */
package app.search.items;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.content.res.Resources;
import android.view.View;

import app.core3.SessionApplication;
import app.resources.DimenResources;
import app.ui.holder.SearchHistoryItemViewHolder;

import de.meldalio.entertaintv.smartphone.components.FlexibleGridModuleLayout;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;

import hu.sydator.commons.widgets.modular.Module;
import hu.sydator.commons.widgets.modular.ModuleView;

public class ActionModule extends Module<SearchHistoryItemViewHolder> {
    private boolean showRemove;
    private String label;
    private ItemActionListener listener;

    public ActionModule(
            boolean showRemove, String label,
            ItemActionListener listener
    ) {
        this.showRemove = showRemove;
        this.label = label;
        this.listener = listener;

        // On tablets each side gets half the screen width left over after the fixed module width.
        // For example, a 1280 px wide screen and an 800 px module give 240 px of padding on each
        // side.
        if (AppUtils.isTablet()) {
            Resources resources = SessionApplication.getAppContext().getResources();
            int width = resources.getDimensionPixelSize(DimenResources.list_module_view_width);
            int padding =(resources.getDisplayMetrics().widthPixels - width) / 2;
            setModuleLayout(
                    new FlexibleGridModuleLayout()
                            .setPaddingStart(padding)
                            .setPaddingEnd(padding)
            );
        }
    }

    @Override
    public void onBindViewHolder(SearchHistoryItemViewHolder holder) {
        holder.text.setText(label);
        holder.text.setOnClickListener(this::onLabelClick);

        // showRemove only toggles the separator; the delete icon's click listener is attached in
        // every case.
        holder.separator.setVisibility(showRemove ? VISIBLE : GONE);
        holder.deleteIcon.setOnClickListener(this::onRemoveClick);
    }

    @Override
    public SearchHistoryItemViewHolder onCreateViewHolder(ModuleView root) {
        return new SearchHistoryItemViewHolder(root);
    }

    private void onLabelClick(View v) {
        listener.onSelect(label);
    }

    private void onRemoveClick(View v) {
        listener.onRemove(label);
    }

    /**
     * onSelect fires on a tap on the text and onRemove on a tap on the delete icon, each with this
     * row's label.
     */
    public interface ItemActionListener {
        void onRemove(String item);

        void onSelect(String item);
    }
}
