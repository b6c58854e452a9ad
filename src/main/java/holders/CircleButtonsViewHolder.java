package holders;

import android.view.View;
import android.view.ViewGroup;

import app.resources.LayoutIds;
import app.resources.ViewIds;

import de.meldalio.entertaintv.smartphone.components.CircleActionButtonView;

import hu.sydator.commons.widgets.modular.ModuleView;

import module.adapter.ModuleAdapter;

/**
 * A detail page's row of round action buttons, one slot for each action that can show at once;
 * the module places them along the container.
 */
public class CircleButtonsViewHolder extends ModuleAdapter.ModuleViewHolder {

    public final ViewGroup container;
    public final CircleActionButtonView[] buttons;
    public final View measuredView;

    public CircleButtonsViewHolder(ModuleView moduleView) {
        super(moduleView, LayoutIds.module_detail_button_bar);
        this.container = itemView.findViewById(ViewIds.buttonsLayout);
        this.measuredView = itemView;
        this.buttons = new CircleActionButtonView[] {
                itemView.findViewById(ViewIds.button0),
                itemView.findViewById(ViewIds.button1),
                itemView.findViewById(ViewIds.button2),
                itemView.findViewById(ViewIds.button3),
                itemView.findViewById(ViewIds.button4)
        };
    }
}
