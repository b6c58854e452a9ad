/*
 * Holds the message text and the cancel and OK buttons of the module_bottom_dialog layout, each
 * looked up once after the superclass provides itemView.
 */
package app.ui.holder;

import android.widget.Button;
import android.widget.TextView;

import app.resources.LayoutIds;
import app.resources.ViewIds;

import hu.sydator.commons.widgets.modular.ModuleView;

import module.adapter.ModuleAdapter;

public class BottomDialogViewHolder extends ModuleAdapter.ModuleViewHolder {
    /**
     * Unlike most holders here, these fields aren't final, so code with access may replace them
     * after construction.
     */
    public TextView message;
    public Button cancelButton;
    public Button okButton;

    public BottomDialogViewHolder(ModuleView moduleView) {
        super(moduleView, LayoutIds.module_bottom_dialog);
        this.message = itemView.findViewById(ViewIds.textViewMessage);
        this.cancelButton = itemView.findViewById(ViewIds.buttonCancel);
        this.okButton = itemView.findViewById(ViewIds.buttonOk);
    }
}
