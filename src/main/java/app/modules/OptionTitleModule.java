/*
 * Binds a fixed heading text into a title holder; the constructor sets the text once, and every
 * bind shows it unchanged.
 */
package app.modules;

import app.ui.holder.TitleHolder;

import hu.sydator.commons.widgets.modular.ModuleView;
import hu.sydator.commons.widgets.modular.Module;

public class OptionTitleModule<T> extends Module<TitleHolder> {

	private String text;

	public OptionTitleModule(String text) {
		this.text = text;
	}

	@Override
	public void onBindViewHolder(TitleHolder holder) {
		holder.title.setText(text);
	}

	@Override
	public TitleHolder onCreateViewHolder(ModuleView view) {
		return new TitleHolder(view);
	}

}
