/*
 * Shows one string value as a row with a subtitle and an icon, and reports the value to a listener
 * on click. The enabled flag disables the row view and dims the subtitle, icon and title. The
 * click flag decides whether a click listener is attached and whether the icon is shown.
 */
package app.modules;

import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import app.resources.ColorIds;
import app.resources.FontIds;
import app.ui.holder.SelectableItemHolder;

import hu.sydator.commons.widgets.modular.ModuleView;
import hu.sydator.commons.widgets.modular.Module;

public class SelectableItemModule extends Module<SelectableItemHolder> {

	private final String value;
	private final String subtitle;
	private final boolean enabled;
	private boolean clickEnabled = true;
	private final OnItemSelectedListener<String> listener;
	private final View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			listener.onSelected(value);
		}
	};

	public SelectableItemModule(String value, String subtitle, boolean enabled, OnItemSelectedListener<String> listener) {
		this.value = value;
		this.listener = listener;
		this.subtitle = subtitle;
		this.enabled = enabled;
	}

	@Override
	public void onBindViewHolder(SelectableItemHolder holder) {
		// When clicks are disabled the listener is removed, so a reused holder does not report
		// this value.
		holder.itemView.setOnClickListener(clickEnabled ? clickListener : null);
		holder.itemView.setEnabled(enabled);

		holder.subtitle.setVisibility(View.VISIBLE);
		holder.subtitle.setText(subtitle);
		holder.subtitle.setTextColor(ContextCompat.getColor(holder.getContext(), enabled ?
				ColorIds.white :
				ColorIds.white20));
		holder.icon.setVisibility(View.VISIBLE);
		holder.icon.setAlpha(enabled ? 1.0f : 0.2f);
		// Overrides the earlier visible setting; an invisible icon still keeps its space in the
		// layout.
		holder.icon.setVisibility(clickEnabled ? View.VISIBLE : View.INVISIBLE);
		holder.title.setText(value);
		holder.title.setAlpha(enabled ? 0.6f : 0.2f);
		holder.title.setTypeface(ResourcesCompat.getFont(holder.getContext(), FontIds.teleneo_regular));
	}

	@Override
	public SelectableItemHolder onCreateViewHolder(ModuleView view) {
		return new SelectableItemHolder(view);
	}

	public interface OnItemSelectedListener<T> {
		void onSelected(T value);
	}

	/**
	 * Returns this for chaining; the change takes effect at the next bind.
	 */
	public SelectableItemModule setClickEnabled(boolean enabled) {
		this.clickEnabled = enabled;

		return this;
	}
}
