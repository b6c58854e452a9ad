/*
 * Shows one selectable filter tag in a modular list and turns clicks into selection changes.
 * onBindViewHolder draws the label, selected style, check icon and separator from the module's
 * fields, and attaches a click listener only when the tag is clickable. A click runs
 * onItemClicked. With single selection it clears every tag of the same groupId in the attached
 * adapter, marks this one, tells the SelectionListener, and refreshes the adapter so each tag
 * rebinds with its new state.
 */
package app.modules;

import app.ui.holder.SelectableTextViewHolder;
import app.resources.ColorIds;
import app.resources.StyleIds;

import android.content.res.ColorStateList;
import android.view.View;

import androidx.core.widget.TextViewCompat;

import de.meldalio.entertaintv.smartphone.utils.AgeRatingOverride;

import hu.sydator.commons.widgets.modular.ModuleView;
import hu.sydator.commons.widgets.modular.Module;

public class FilterTagModule<T> extends Module<SelectableTextViewHolder> {

    protected String label;
    protected String contentDescription;
    protected T value;
    protected boolean selected;
    protected boolean showIndicator = true;
    protected boolean clickable = true;
    /**
     * Tags sharing this id form one group, and a single-select click deselects the others in it.
     */
    protected int groupId;
    protected boolean singleSelect;

    protected SelectionListener<T> listener;

    public FilterTagModule(String label, T value, boolean selected, int groupId, SelectionListener<T> listener) {
        this.label = label;
        this.value = value;
        this.selected = selected;
        this.groupId = groupId;
        // Every tag made by this constructor starts in single-select mode.
        this.singleSelect = true;
        this.listener = listener;
    }

    @Override
    public SelectableTextViewHolder onCreateViewHolder(ModuleView moduleView) {
        return new SelectableTextViewHolder(moduleView);
    }

    @Override
    public void onBindViewHolder(SelectableTextViewHolder holder) {
        holder.text.setContentDescription(contentDescription);
        holder.text.setText(label);
        TextViewCompat.setTextAppearance(holder.text, selected ? StyleIds.TextStyle_DTag_Filter_Title_Selected : StyleIds.TextStyle_DTag_Filter_Title);
        holder.checkIcon.setVisibility(selected ? View.VISIBLE : View.GONE);
        holder.separator.setVisibility(showIndicator ? View.VISIBLE : View.GONE);

        // A color from AgeRatingOverride, when present, tints the check icon; otherwise the
        // theme's accentDarker color does.
        Integer color = AgeRatingOverride.getInstance().getOverride();
        if (color != null) {
            holder.checkIcon.setImageTintList(ColorStateList.valueOf(color));
        } else {
            ColorStateList trackColor = ColorStateList.valueOf(holder.getContext().getColor(ColorIds.accentDarker));
            holder.checkIcon.setImageTintList(trackColor);
        }


        // Even with the indicator on, the tag at adapter position 0 hides its separator, so the
        // row does not start with one. This overrides the visibility set above.
        if (showIndicator) {
            if (holder.getPosition() == 0) {
                holder.separator.setVisibility(View.GONE);
            } else {
                holder.separator.setVisibility(View.VISIBLE);
            }
        }

        // A non-clickable tag is disabled and its listener is cleared, so a reused holder cannot
        // keep the listener from an earlier bind.
        holder.itemView.setEnabled(clickable);
        if (clickable) {
            holder.itemView.setOnClickListener((v) -> onItemClicked(v));
        } else {
            holder.itemView.setOnClickListener(null);
        }
    }

    public FilterTagModule<T> setDescription(String contentDescription) {
        this.contentDescription = contentDescription;
        return this;
    }

    public FilterTagModule<T> setClickable(boolean clickable) {
        this.clickable = clickable;
        return this;
    }

    /**
     * Changes only the field; the view follows on the next bind.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public FilterTagModule<T> setShowIndicator(boolean showIndicator) {
        this.showIndicator = showIndicator;
        return this;
    }

    private void onItemClicked(View view) {
        // Example: tags A (selected) and B share group 3. Clicking B clears A and B, then marks B
        // and reports (B's value, true). Clicking a tag that is already selected returns without
        // notifying anyone.
        if (singleSelect && !selected) {
            for (int i = 0, count = getAttachedAdapter().getItemCount(); i < count; i++) {
                Module module = getAttachedAdapter().getModule(i);
                if (module instanceof FilterTagModule && ((FilterTagModule) module).groupId == groupId) {
                    ((FilterTagModule) module).selected = false;
                }
            }

            this.selected = true;
        } else if (singleSelect) {
            return;
        } else {
            this.selected = !this.selected;
        }

        listener.onSelectionChanged(value, selected);


        // The whole adapter is refreshed because other tags' selected flags changed here without
        // their own rebind.
        getAttachedAdapter().notifyDataSetChanged();
    }

    public interface SelectionListener<T> {
        void onSelectionChanged(T value, boolean selected);
    }

    public String getLabel() {
        return label;
    }
}
