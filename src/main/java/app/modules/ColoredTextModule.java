/*
 * Shows a title module's text in a fixed color, set after the parent binding so this color is
 * applied last.
 */
package app.modules;

import app.ui.holder.TitleViewHolder;

public class ColoredTextModule extends TitleModule {

	private int textColor;

	public ColoredTextModule(String text, int textColor) {
		super(text);
		this.textColor = textColor;
	}

	@Override
	public void onBindViewHolder(TitleViewHolder holder) {
		super.onBindViewHolder(holder);
		holder.title.setTextColor(textColor);
	}
}
