/*
 * Binds a labelled switch row that remembers its checked state across rebinds and forwards user
 * toggles to an optional listener. The switch is enabled only when both active and enabledFlag are
 * true, but only active controls the greyed look.
 */
package app.modules;

import android.widget.CompoundButton;

import app.ui.holder.SwitchViewHolder;

import hu.sydator.commons.widgets.modular.Module;
import hu.sydator.commons.widgets.modular.ModuleView;

public class SwitchModule extends Module<SwitchViewHolder> {

    private String text;

    private boolean checked;

    private boolean active;

    /**
     * Starts as true, so only active decides until setEnabledFlag is called.
     */
    private boolean enabledFlag =true;

    private CompoundButton.OnCheckedChangeListener checkedChangeListener;

    public SwitchModule(String text, boolean checked, boolean active, CompoundButton.OnCheckedChangeListener checkedChangeListener) {
        this.text = text;
        this.checked = checked;
        this.active = active;
        this.checkedChangeListener = checkedChangeListener;
    }

    /**
     * The new state is stored before the listener is called, so a later rebind shows what the user
     * chose.
     */
    private void dispatchCheckedChanged(CompoundButton compoundButton, boolean isChecked){
        checked = isChecked;
        if(checkedChangeListener != null){
            checkedChangeListener.onCheckedChanged(compoundButton, isChecked);
        }
    }

    @Override
    public void onBindViewHolder(SwitchViewHolder holder) {
        // The listener is removed before setChecked so that restoring the stored state on a
        // recycled view does not report a change to any listener.
        holder.switchView.setOnCheckedChangeListener(null);
        holder.switchView.setText(text);
        holder.switchView.setChecked(checked);
        // An active row with enabledFlag false looks normal but cannot be toggled, since the alpha
        // below reads only active.
        holder.switchView.setEnabled(active && enabledFlag);
        holder.switchView.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            dispatchCheckedChanged(compoundButton, isChecked);
        });
        holder.itemView.setAlpha(active ? 1f: 0.2f);
    }

    @Override
    public SwitchViewHolder onCreateViewHolder(ModuleView root) {
        return new SwitchViewHolder(root);
    }

    /**
     * Stores the value without rebinding; the view shows it on the next bind.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public SwitchModule setEnabledFlag(boolean flag){
        this.enabledFlag = flag;
        return this;
    }
}
