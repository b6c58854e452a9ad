/*
 * Keeps the text, check icon and separator of one row in the module_selectable_text layout. The
 * holder keeps no selection state of its own, so whether the check icon shows is left entirely to
 * the code that binds it.
 */
package app.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources.LayoutIds;
import app.resources.ViewIds;

import hu.sydator.commons.widgets.modular.ModuleView;

import module.adapter.ModuleAdapter;

public class SelectableTextViewHolder extends ModuleAdapter.ModuleViewHolder {
    public final TextView text;
    public final ImageView checkIcon;
    public final View separator;

    public SelectableTextViewHolder(ModuleView moduleView) {
        super(moduleView, LayoutIds.module_selectable_text);
        this.text = itemView.findViewById(ViewIds.textView);
        this.checkIcon = itemView.findViewById(ViewIds.imageViewCheck);
        this.separator = itemView.findViewById(ViewIds.viewSeparator);
    }
}
