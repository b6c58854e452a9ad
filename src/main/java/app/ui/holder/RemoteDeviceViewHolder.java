/*
 * Keeps the views of one remote device row from module_remote_device: a name, a status, a second
 * status text named for smart control, a connect label, an info icon and a separator. Every
 * reference is resolved once, after the superclass call supplies itemView, and stays final.
 * Binding code therefore changes only the views' content, never which views are held.
 */
package app.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources.LayoutIds;
import app.resources.ViewIds;

import hu.sydator.commons.widgets.modular.ModuleView;

import module.adapter.ModuleAdapter;

public class RemoteDeviceViewHolder extends ModuleAdapter.ModuleViewHolder {

    public final TextView nameText;
    public final TextView statusText;
    public final TextView smartControlStatusText;
    public final TextView connectText;
    public final ImageView infoIcon;
    public final View separator;

    public RemoteDeviceViewHolder(ModuleView moduleView) {
        super(moduleView, LayoutIds.module_remote_device);
        this.nameText = itemView.findViewById(ViewIds.textViewName);
        this.statusText = itemView.findViewById(ViewIds.textViewStatus);
        this.smartControlStatusText = itemView.findViewById(ViewIds.textViewSmartControlStatus);
        this.connectText = itemView.findViewById(ViewIds.textViewConnect);
        this.infoIcon = itemView.findViewById(ViewIds.imageViewInfo);
        this.separator = itemView.findViewById(ViewIds.viewSeparator);
    }
}
