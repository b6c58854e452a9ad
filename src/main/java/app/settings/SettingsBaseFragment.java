/*
 * Provides the common frame for module-based settings screens: a module list, an optional toolbar
 * and bottom-sheet helpers. onCreate creates the module adapter. onCreateView inflates the list
 * layout, reads the margin dimensions, configures the toolbar and then calls the subclass's
 * setupContent to add modules. Subclasses supply the title resource and the content, and back
 * presses go to BottomSheet.handleBackPress first.
 */
package app.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import app.resources.DimenResources;
import app.resources.LayoutIds;
import app.resources.ViewIds;
import app.resources.MenuIds;

import app.details.BaseModuleFragment;

import app.modules.TitleModule;

import cast.CastUtils;

import de.meldalio.entertaintv.smartphone.activities.BaseCastActivity;
import de.meldalio.entertaintv.smartphone.components.BackPressInterceptor;
import de.meldalio.entertaintv.smartphone.components.BottomSheet;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;

import hu.sydator.commons.widgets.modular.Module;

import module.adapter.ModuleAdapter;

import java.util.List;

abstract public class SettingsBaseFragment extends BaseModuleFragment implements BackPressInterceptor {

    /**
     * Margins in pixels from dimension resources; they are set in onCreateView before setupContent
     * runs, so subclasses can use them while building modules.
     */
    protected float smallMargin;
    protected float largeMargin;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new ModuleAdapter();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragment_settings_base_list, container, false);
        moduleView = view.findViewById(ViewIds.moduleView);

        smallMargin = getResources().getDimension(DimenResources.settings_small_margin);
        largeMargin = getResources().getDimension(DimenResources.settings_large_margin);

        final Toolbar toolbar = view.findViewById(ViewIds.toolbar);

        // Phones get a titled toolbar with back navigation and a cast button; tablets hide the
        // toolbar entirely.
        if (!AppUtils.isTablet()) {
            AppUtils.applyStatusBarPadding(toolbar);
            toolbar.setTitle(LocalizedText.getResourceText(getTitleResId()));
            toolbar.setNavigationOnClickListener(this::onNavigationClick);
            toolbar.inflateMenu(MenuIds.cast);

            // The cast helper needs the host activity as a BaseCastActivity.
            CastUtils.addCastMenuItemForActivity(getContext(), toolbar.getMenu(), ViewIds.menuCast, (BaseCastActivity) getActivity());
        } else {
            toolbar.setVisibility(View.GONE);
        }

        setupContent();

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without an item animator, module changes in the list appear without animation.
        moduleView.setItemAnimator(null);
    }

    private void onNavigationClick(View v) {
        AppUtils.pressBackIfAlive(getActivity());
    }

    protected abstract void setupContent();

    protected abstract int getTitleResId();

    protected TitleModule createSectionHeader(int titleResId) {
        return new TitleModule(titleResId).setLayoutId(LayoutIds.module_section_header);
    }

    /**
     * Calls setupContent again before closing the open bottom sheet; whatever modules setupContent
     * adds are added to the existing adapter.
     */
    protected void closeSettings() {
        setupContent();
        BottomSheet.tryToClose(getActivity());
    }

    protected void showBottomSheet(List<Module<?>> modules, String title) {
        new BottomSheet.Builder(getActivity())
                .modules(modules)
                .title(title)
                .showClose(true)
                .show();
    }

    /**
     * Returns the result of BottomSheet.handleBackPress for the host activity, so an open sheet
     * can consume the back press.
     */
    @Override
    public boolean onBackPressed() {
        return BottomSheet.handleBackPress(getActivity());
    }
}
