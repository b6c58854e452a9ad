/*
 * Renders a button whose localized "clear history" label is read at bind time, and forwards its
 * tap to a ClearHistoryListener. On tablets the constructor centres it with the same padding rule
 * that ActionModule uses.
 */
package app.search.items;

import android.content.res.Resources;
import android.view.View;

import app.core3.SessionApplication;
import app.resources.DimenResources;
import app.resources.StringResources;
import app.ui.holder.SearchHistoryClearViewHolder;

import de.meldalio.entertaintv.smartphone.components.FlexibleGridModuleLayout;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;

import hu.sydator.commons.widgets.modular.Module;
import hu.sydator.commons.widgets.modular.ModuleView;

public class ClearHistoryModule extends Module<SearchHistoryClearViewHolder> {
    private ClearHistoryListener listener;

    public ClearHistoryModule(ClearHistoryListener listener) {
        this.listener = listener;

        // Each side gets half of the screen width minus the fixed list module width. For example,
        // a 1200 px screen and an 800 px module give 200 px on each side.
        if (AppUtils.isTablet()) {
            Resources resources = SessionApplication.getAppContext().getResources();
            int width = resources.getDimensionPixelSize(DimenResources.list_module_view_width);
            int padding =(resources.getDisplayMetrics().widthPixels - width) / 2;
            setModuleLayout(
                    new FlexibleGridModuleLayout()
                            .setPaddingStart(padding)
                            .setPaddingEnd(padding)
            );
        }
    }

    @Override
    public void onBindViewHolder(SearchHistoryClearViewHolder holder) {
        holder.button.setText(LocalizedText.getResourceText(StringResources.search_clear_history));
        holder.button.setOnClickListener(this::onClearClick);
    }

    @Override
    public SearchHistoryClearViewHolder onCreateViewHolder(ModuleView root) {
        return new SearchHistoryClearViewHolder(root);
    }

    /**
     * The listener is called without a null check, so it must be set whenever the button can be
     * tapped.
     */
    private void onClearClick(View v) {
        listener.onClearHistory();
    }

    public interface ClearHistoryListener {
        void onClearHistory();
    }
}
