package app.ui.holder;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.resources.ViewIds;

import hu.sydator.commons.widgets.modular.ModuleView;

import module.adapter.ModuleAdapter;

/**
 * Holder of a loader row: the progress shown while loading, and the error text with its retry
 * button shown when loading failed. A layout without one of these views leaves its field null.
 */
public class DeviceHolder extends ModuleAdapter.ModuleViewHolder {

    public final View view;
    public final View rootView;
    public final View loadingView;
    public final View refreshView;
    public final TextView errorText;
    public final Button retryButton;

    public DeviceHolder(ModuleView moduleView, int layoutId) {
        super(moduleView, layoutId);
        this.view = itemView;
        this.rootView = itemView;
        this.loadingView = itemView.findViewById(ViewIds.progressBar);
        this.refreshView = itemView.findViewById(ViewIds.viewError);
        this.errorText = itemView.findViewById(ViewIds.textViewError);
        this.retryButton = itemView.findViewById(ViewIds.button);
    }
}
