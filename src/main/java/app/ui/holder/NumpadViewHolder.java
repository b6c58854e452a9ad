/*
 * Inflates the number pad layout and finds its keys once. The ten digit keys are kept in an array
 * indexed by digit, so a module can wire them in a loop.
 */
package app.ui.holder;

import android.view.View;

import app.resources.LayoutIds;
import app.resources.ViewIds;

import hu.sydator.commons.widgets.modular.ModuleView;

import module.adapter.ModuleAdapter;

/**
 * Holder of the remote control's number pad: digitButtons[d] is the key of digit d.
 */
public class NumpadViewHolder extends ModuleAdapter.ModuleViewHolder {

    public final View numpadContainer;
    public final View[] digitButtons;
    public final View deleteButton;

    public NumpadViewHolder(ModuleView moduleView) {
        super(moduleView, LayoutIds.numpad);
        this.numpadContainer = itemView.findViewById(ViewIds.linearLayoutNumberPad);
        // The ids are listed in digit order, which is what makes digitButtons[5] the key of 5.
        // Reordering them would shift every digit.
        int[] digits = {ViewIds.button0, ViewIds.button1, ViewIds.button2, ViewIds.button3, ViewIds.button4,
                ViewIds.button5, ViewIds.button6, ViewIds.button7, ViewIds.button8, ViewIds.button9};
        this.digitButtons = new View[digits.length];
        for (int i = 0; i < digits.length; i++) {
            digitButtons[i] = itemView.findViewById(digits[i]);
        }
        this.deleteButton = itemView.findViewById(ViewIds.buttonDelete);
    }
}
