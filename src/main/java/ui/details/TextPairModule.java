/*
 * Module that shows two fixed strings: each time it is bound, the first and second go into the
 * holder's two text views.
 */
package ui.details;

import app.ui.holder.TextViewHolder;

import hu.sydator.commons.widgets.modular.Module;
import hu.sydator.commons.widgets.modular.ModuleView;

public class TextPairModule extends Module<TextViewHolder> {

    private String text1;
    private String text2;

    public TextPairModule(String text1, String text2) {
        this.text1 = text1;
        this.text2 = text2;
    }

    @Override
    public void onBindViewHolder(TextViewHolder holder) {
        holder.text1View.setText(text1);
        holder.text2View.setText(text2);
    }

    @Override
    public TextViewHolder onCreateViewHolder(ModuleView moduleView) {
        return new TextViewHolder(moduleView);
    }

}
