/*
 * Keeps a title and subtitle for one menu entry.
 */
package app.ui.holder;

import android.widget.TextView;

import app.resources.LayoutIds;
import app.resources.ViewIds;

import hu.sydator.commons.widgets.modular.ModuleView;

import module.adapter.ModuleAdapter;

public class TestMenuItemViewHolder extends ModuleAdapter.ModuleViewHolder {
    public final TextView title;
    public final TextView subtitle;

    public TestMenuItemViewHolder(ModuleView moduleView) {
        // Delegates to the two-argument constructor with module_test_menu_item, so both paths
        // share one lookup sequence. Callers may pass another layout, provided it has the same
        // ids.
        this(moduleView, LayoutIds.module_test_menu_item);
    }

    public TestMenuItemViewHolder(ModuleView moduleView, int layoutId) {
        super(moduleView, layoutId);
        this.title = itemView.findViewById(ViewIds.textViewTitle);
        this.subtitle = itemView.findViewById(ViewIds.textViewSubtitle);
    }
}
