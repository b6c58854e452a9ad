/*
 * Shows a section title row with an optional action button on the right, an optional end drawable
 * and a background colour. The layout id serves both as the view type factor and as the holder's
 * layout, so they stay in step.
 */
package app.modules;

import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;

import app.ui.holder.ButtonBarViewHolder;

import app.resources.LayoutIds;

import hu.sydator.commons.widgets.modular.Module;
import hu.sydator.commons.widgets.modular.ModuleView;

public class TitleWithActionModule extends Module<ButtonBarViewHolder> {

    private CharSequence title;

    private String actionText;

    private View.OnClickListener actionListener;

    /**
     * Used both to scale the item view type and to build the holder, so rows with this layout
     * share a view type.
     */
    private int viewType = LayoutIds.module_title;

    private int drawableEnd;

    /**
     * 0 is a fully transparent colour int, so rows have no visible background unless one is set.
     */
    private int backgroundColor = 0;

    public TitleWithActionModule(CharSequence title, String actionText, View.OnClickListener actionListener) {
        this.title = title;
        this.actionText = actionText;
        this.actionListener = actionListener;
    }

    @Override
    public int getItemViewType() {
        // Scales the base type by the layout id used in onCreateViewHolder.
        return super.getItemViewType() * viewType;
    }

    @Override
    public void onBindViewHolder(ButtonBarViewHolder holder) {
        holder.itemView.setBackgroundColor(backgroundColor);

        // Plain titles are shown in capitals; Spannable titles are left as given.
        holder.title.setAllCaps(!(title instanceof Spannable));

        holder.title.setText(title);
        holder.title.setEllipsize(null);
        // A drawableEnd of 0 means no drawable, which also clears one left on a recycled view.
        holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableEnd, 0);
        if (!TextUtils.isEmpty(actionText)) {
            holder.buttonLayout.setVisibility(View.VISIBLE);
            holder.buttonText.setText(actionText);
            // A null listener is set explicitly so a recycled view does not keep the listener of
            // an earlier row.
            if (actionListener != null) {
                holder.buttonLayout.setOnClickListener(actionListener);
            } else {
                holder.buttonLayout.setOnClickListener(null);
            }
        } else {
            holder.buttonLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public ButtonBarViewHolder onCreateViewHolder(ModuleView root) {
        return new ButtonBarViewHolder(root, viewType);
    }

    public TitleWithActionModule setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public TitleWithActionModule setDrawableEnd(int drawableEnd) {
        this.drawableEnd = drawableEnd;
        return this;
    }
}
