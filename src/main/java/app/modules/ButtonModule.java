/*
 * Shows one button in a module list. The button gets its text, click listener, tag, content
 * description and background tint, and its top margin depends on whether it opens a group. The
 * setters return the module so they can be chained after construction. The fields are read only in
 * onCreateViewHolder and onBindViewHolder, so they must be set before the module is shown to take
 * effect.
 */
package app.modules;

import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import app.core3.SessionApplication;
import app.resources.ColorIds;
import app.resources.DimenResources;
import app.resources.LayoutIds;
import app.ui.holder.ButtonViewHolder;

import de.meldalio.entertaintv.smartphone.utils.LocalizedText;

import hu.sydator.commons.widgets.modular.Module;
import hu.sydator.commons.widgets.modular.ModuleView;

public class ButtonModule extends Module<ButtonViewHolder> {
    protected int layoutId = LayoutIds.module_simple_button;
    protected String text;
    protected boolean firstInGroup;
    protected View.OnClickListener clickListener;
    protected String contentDescription = "";
    protected Object tag;
    protected int tintColor;

    public ButtonModule(int textResId, View.OnClickListener listener) {
        this(LocalizedText.getResourceText(textResId), listener);
    }

    public ButtonModule(String text, View.OnClickListener listener) {
        this.text = text;
        this.clickListener = listener;
        // The default tint is resolved from the application context when the module is built;
        // setTintColor replaces it.
        tintColor = ContextCompat.getColor(SessionApplication.getAppContext(), ColorIds.accentDarker);
    }

    @Override
    public int getItemViewType() {
        // Folding layoutId into the view type keeps modules with different layouts from sharing
        // recycled holders, since onCreateViewHolder inflates layoutId. For example, a base type
        // of 3 with layoutId 7 gives 21.
        return super.getItemViewType() * layoutId;
    }

    @Override
    public void onBindViewHolder(ButtonViewHolder holder) {
        holder.button.setContentDescription(contentDescription);
        holder.button.setText(text);
        holder.button.setOnClickListener(clickListener);
        holder.button.setTag(tag);
        holder.button.setBackgroundTintList(ColorStateList.valueOf(tintColor));
        // A null or empty text hides the whole row, but the button is still fully bound, so it
        // shows correctly if the text is later set.
        holder.itemView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);

        // The cast requires the button's parent layout to use margin layout params. Only the top
        // margin is replaced; the left, right and bottom margins are carried over.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.button.getLayoutParams();
        int topMargin = holder.getContext().getResources().getDimensionPixelSize(firstInGroup
                ? DimenResources.first_button_top_margin
                : DimenResources.buttons_group_top_margin);
        params.setMargins(params.leftMargin, topMargin, params.rightMargin, params.bottomMargin);
        holder.button.setLayoutParams(params);
    }

    @Override
    public ButtonViewHolder onCreateViewHolder(ModuleView parent) {
        return new ButtonViewHolder(parent, layoutId);
    }

    public ButtonModule setTintColor(int tintColor) {
        this.tintColor = tintColor;
        return this;
    }

    public ButtonModule setFirstInGroup(boolean firstInGroup) {
        this.firstInGroup = firstInGroup;
        return this;
    }

    /**
     * Changing the layout changes both the inflated view and the view type, so set it before the
     * module is added to a list.
     */
    public ButtonModule setLayoutId(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }
}
