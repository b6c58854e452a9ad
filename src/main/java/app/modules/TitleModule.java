/*
 * Shows one line of title text, either given directly or looked up from a string resource, in a
 * replaceable layout. The row is hidden when the text is empty and is clickable only while a click
 * listener is set.
 */
package app.modules;

import android.text.TextUtils;
import android.view.View;

import app.resources.LayoutIds;
import app.ui.holder.TitleViewHolder;

import de.meldalio.entertaintv.smartphone.utils.LocalizedText;

import hu.sydator.commons.widgets.modular.Module;
import hu.sydator.commons.widgets.modular.ModuleView;

public class TitleModule extends Module<TitleViewHolder> {
    protected String text;
    protected View.OnClickListener clickListener;
    protected int layoutId = LayoutIds.module_simple_title;

    public TitleModule(String text) {
        this.text = text;
    }

    public TitleModule(int textResId) {
        this.text = LocalizedText.getResourceText(textResId);
    }

    @Override
    public int getItemViewType() {
        // As in ButtonModule, layoutId is folded into the view type so that titles with different
        // layouts do not share recycled holders.
        return super.getItemViewType() * layoutId;
    }

    @Override
    public void onBindViewHolder(TitleViewHolder holder) {
        holder.title.setText(text);
        holder.itemView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        holder.itemView.setOnClickListener(clickListener);
        // setOnClickListener(null) leaves a view clickable, so clickability is set explicitly.
        // Otherwise a recycled row that once had a listener would still show click feedback.
        holder.itemView.setClickable(clickListener != null);
    }

    @Override
    public TitleViewHolder onCreateViewHolder(ModuleView parent) {
        return new TitleViewHolder(parent, layoutId);
    }

    public TitleModule setLayoutId(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    public TitleModule setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }
}
