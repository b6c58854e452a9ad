/*
 * Finds the label and value views of the detail info layout once, so a module binding a row only
 * sets the two texts. text1View holds the label view and text2View the value view.
 */
package app.ui.holder;

import android.widget.TextView;

import app.resources.LayoutIds;
import app.resources.ViewIds;

import hu.sydator.commons.widgets.modular.ModuleView;

import module.adapter.ModuleAdapter;

/**
 * Holder of a detail info row: a label and its value.
 */
public class TextViewHolder extends ModuleAdapter.ModuleViewHolder {

    public final TextView text1View;
    public final TextView text2View;

    public TextViewHolder(ModuleView moduleView) {
        super(moduleView, LayoutIds.module_detail_info);
        this.text1View = itemView.findViewById(ViewIds.textViewLabel);
        this.text2View = itemView.findViewById(ViewIds.textViewValue);
    }
}
