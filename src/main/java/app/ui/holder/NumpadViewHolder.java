package app.ui.holder;

import android.view.View;

import app.resources.LayoutIds2;
import app.resources.ViewIds;

import hu.sydator.commons.widgets.modular.ModuleView;

import module.adapter.ModuleAdapter;

/**
 * The remote control's number pad: the digits 0 to 9, in that order, and the delete key.
 */
public class NumpadViewHolder extends ModuleAdapter.ModuleViewHolder {

    public final View numpadContainer;
    public final View[] digitButtons;
    public final View deleteButton;

    public NumpadViewHolder(ModuleView moduleView) {
        super(moduleView, LayoutIds2.numpad);
        this.numpadContainer = itemView.findViewById(ViewIds.layoutButtons);
        this.digitButtons = new View[10];
        for (int i = 0; i < digitButtons.length; i++) {
            // button0 to button9 have consecutive ids.
            digitButtons[i] = itemView.findViewById(ViewIds.button0 + i);
        }
        this.deleteButton = itemView.findViewById(ViewIds.buttonDelete);
    }
}
