/*
 * Inflates the parental PIN layout and finds every view of the pad once. The repeated views are
 * grouped into lists: pinCircles runs from the first to the fourth circle, and digitButtons is in
 * digit order. A module can then address circles by index and wire the ten keys in one loop
 * instead of ten lookups.
 */
package app.ui.holder;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources.LayoutIds;
import app.resources.ViewIds;

import hu.sydator.commons.widgets.modular.ModuleView;

import module.adapter.ModuleAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holder of the parental PIN pad: the four PIN circles, the digit keys 0 to 9 (digitButtons.get(d)
 * is the key of digit d), backspace, confirm, close, the "no PIN" link and the comfort feature
 * check box with its info button.
 */
public class PinEntryViewHolder extends ModuleAdapter.ModuleViewHolder {

    public final View contentView;
    public final TextView titleText;
    public final TextView messageText;
    public final View pinCirclesView;
    /**
     * A fixed-size list from Arrays.asList: set works, while add and remove throw
     * UnsupportedOperationException.
     */
    public final List<ImageView> pinCircles;
    /**
     * Initialised here because the constructor fills it by adding. It holds ten keys once
     * construction ends.
     */
    public final List<TextView> digitButtons = new ArrayList<>();
    public final View backspaceButton;
    public final View confirmButton;
    public final View closeButton;
    public final TextView noPinText;
    public final CompoundButton comfortFeatureCheckBox;
    public final View comfortFeatureInfoButton;

    public PinEntryViewHolder(ModuleView moduleView) {
        super(moduleView, LayoutIds.module_parental_pin);
        this.contentView = itemView.findViewById(ViewIds.layoutContent);
        this.titleText = itemView.findViewById(ViewIds.textViewTitle);
        this.messageText = itemView.findViewById(ViewIds.textViewMessage);
        this.pinCirclesView = itemView.findViewById(ViewIds.linearLayoutPin);
        // Index i is circle i + 1, e.g. get(3) is the fourth circle.
        this.pinCircles = Arrays.asList(itemView.findViewById(ViewIds.imageViewPin1),
                itemView.findViewById(ViewIds.imageViewPin2), itemView.findViewById(ViewIds.imageViewPin3),
                itemView.findViewById(ViewIds.imageViewPin4));
        // The ids are in digit order, so the add loop below puts the key of digit d at index d. A
        // different order would shift every digit.
        int[] digits = {ViewIds.button0, ViewIds.button1, ViewIds.button2, ViewIds.button3, ViewIds.button4,
                ViewIds.button5, ViewIds.button6, ViewIds.button7, ViewIds.button8, ViewIds.button9};
        for (int id : digits) {
            digitButtons.add(itemView.findViewById(id));
        }
        this.backspaceButton = itemView.findViewById(ViewIds.buttonDelete);
        this.confirmButton = itemView.findViewById(ViewIds.buttonOk);
        this.closeButton = itemView.findViewById(ViewIds.imageViewClose);
        this.noPinText = itemView.findViewById(ViewIds.textViewForgot);
        this.comfortFeatureCheckBox = itemView.findViewById(ViewIds.checkBox);
        this.comfortFeatureInfoButton = itemView.findViewById(ViewIds.imageViewInfo);
    }
}
