package buttons;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.meldalio.entertaintv.smartphone.R;

import hu.sydator.commons.widgets.modular.ModuleView;

import module.adapter.ModuleAdapter;

/**
 * A live detail page's action button: icon and label inside the button, and a badge at its end.
 */
public class ButtonViewHolder extends ModuleAdapter.ModuleViewHolder {

    public final View button;
    public final ImageView icon;
    public final TextView label;
    public final TextView badge;

    public ButtonViewHolder(ModuleView moduleView) {
        super(moduleView, R.layout.module_live_button);
        this.button = itemView.findViewById(R.id.button);
        this.icon = itemView.findViewById(R.id.icon);
        this.label = itemView.findViewById(R.id.label);
        this.badge = itemView.findViewById(R.id.badge);
    }
}
