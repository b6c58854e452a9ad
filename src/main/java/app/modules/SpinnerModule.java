/*
 * Shows a single clickable text row that can be greyed out, with adjustable top and bottom
 * padding.
 */
package app.modules;

import android.view.View;

import app.ui.holder.SpinnerViewHolder;

import hu.sydator.commons.widgets.modular.Module;
import hu.sydator.commons.widgets.modular.ModuleView;

public class SpinnerModule extends Module<SpinnerViewHolder> {

    private String text;

    private View.OnClickListener clickListener;

    private boolean enabled;

    private int verticalPadding;

    private String contentDescription;

    public SpinnerModule(String text, View.OnClickListener clickListener) {
        this(text, clickListener, true);

    }

    public SpinnerModule(String text, View.OnClickListener clickListener, boolean enabled) {
        this.text = text;
        this.clickListener = clickListener;
        this.enabled = enabled;
    }

    /**
     * Asks the attached adapter to rebind so a new text is shown. Without an adapter, the new
     * value only appears on the next bind.
     */
    private void refreshAdapter() {
        if (getAttachedAdapter() != null) {
            getAttachedAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(SpinnerViewHolder holder) {
        holder.text.setText(text);
        holder.text.setOnClickListener(clickListener);
        holder.text.setEnabled(enabled);
        // A disabled row is drawn at 20% opacity as well as being unclickable.
        holder.text.setAlpha(enabled ? 1.0f : 0.2f);
        // Only top and bottom padding are replaced; the left and right padding of the view are
        // kept.
        holder.text.setPadding(holder.text.getPaddingLeft(), verticalPadding, holder.text.getPaddingRight(), verticalPadding);
        holder.text.setContentDescription(contentDescription);
    }

    @Override
    public SpinnerViewHolder onCreateViewHolder(ModuleView root) {
        return new SpinnerViewHolder(root);
    }

    public void setText(String text) {
        this.text = text;
        refreshAdapter();
    }

    /**
     * Does not refresh the adapter, so the value takes effect on the next bind; it returns this
     * for chaining.
     */
    public SpinnerModule setVerticalPadding(int verticalPadding) {
        this.verticalPadding = verticalPadding;
        return this;
    }

}
