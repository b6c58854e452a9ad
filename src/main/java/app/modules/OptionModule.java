/*
 * Represents one selectable option row that carries a text and a typed value; the module is tagged
 * with that value so the adapter can find it. A click first updates the selection highlight and
 * then reports the value and text to the callback. The highlight changes only on tablets, and only
 * while the module is attached to an adapter.
 */
package app.modules;

import android.view.View;

import androidx.core.content.ContextCompat;

import app.resources.ColorIds;
import app.ui.holder.OptionHolder;

import de.meldalio.entertaintv.smartphone.utils.AppUtils;

import hu.sydator.commons.widgets.modular.ModuleView;
import hu.sydator.commons.widgets.modular.Module;

public class OptionModule<T> extends Module<OptionHolder> {

	private String text;
	private T value;
	private OnOptionClickListener<T> callback;
	private boolean selected;
	private boolean hideDivider;

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			selectOption();
			callback.onOptionClicked(value, text);
		}
	};

	public OptionModule(String text, T value, OnOptionClickListener<T> callback) {
		this(text, value, callback, false);
	}

	public OptionModule(String text, T value, OnOptionClickListener<T> callback, boolean hideDivider) {
		this.text = text;
		this.value = value;
		this.callback = callback;
		this.hideDivider = hideDivider;
		setTag(value);
	}

	@Override
	public void onBindViewHolder(OptionHolder holder) {
		holder.text.setText(this.text);
		holder.itemView.setOnClickListener(clickListener);
		// Selected rows use the selector color, and all others use the main background.
		holder.itemView.setBackgroundColor(ContextCompat.getColor(holder.getContext(), selected ? ColorIds.settings_option_selector : ColorIds.main_background));
		if (hideDivider) {
			holder.divider.setVisibility(View.GONE);
		} else {
			holder.divider.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public OptionHolder onCreateViewHolder(ModuleView view) {
		return new OptionHolder(view);
	}

	/**
	 * Clears the selected flag on every option module in the same adapter, sets it on this one and
	 * redraws the whole list, so at most one option is highlighted. On phones nothing changes.
	 */
	public void selectOption() {
		if (AppUtils.isTablet() && getAttachedAdapter() != null) {
			for (Module module : getAttachedAdapter().getModules()) {
				if (module instanceof OptionModule) {
					((OptionModule) module).selected = false;
				}
			}
			selected = true;
			getAttachedAdapter().notifyDataSetChanged();
		}
	}

	public interface OnOptionClickListener<T> {
		void onOptionClicked(T value, String text);
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

}
