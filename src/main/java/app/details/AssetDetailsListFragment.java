/*
 * Shows a titled list of VOD detail content items, one module per item, and opens the detail page
 * of a tapped item. The base list fragment loads the assets from the arguments. This class then
 * reads an optional title and sets up the toolbar with a cast menu item and a back action.
 * showAssets builds a fresh adapter from the loaded items, and taps come back through
 * onContentClick.
 */
package app.details;

import android.view.View;

import app.modules.BaseListItem;
import app.modules.VodDetailModule;
import app.resources.ViewIds;
import app.resources.MenuIds;
import app.settings.AssetListFragment;
import cast.CastUtils;

import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasAssetDetailsContent;
import de.meldalio.entertaintv.smartphone.activities.BaseCastActivity;
import de.meldalio.entertaintv.smartphone.components.Snackbar;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.Navigator;
import de.meldalio.entertaintv.smartphone.utils.DeepLinkHelper;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;

import module.adapter.ModuleAdapter;

public class AssetDetailsListFragment extends AssetListFragment<VodasAssetDetailsContent> implements VodDetailModule.ContentClickListener {
    private String title;

    @Override
    protected void loadAssetsFromArguments() {
        // The base class loads the assets first. The title stays null when there are no arguments
        // or no EXTRA_TITLE key.
        super.loadAssetsFromArguments();

        if (getArguments() != null && getArguments().containsKey("EXTRA_TITLE"))
            title = getArguments().getString("EXTRA_TITLE");
    }

    @Override
    protected void onViewInitialized() {
        assetToolbar.setTitle(title);

        assetToolbar.inflateMenu(MenuIds.cast);
        // The host activity is cast to BaseCastActivity, so this fragment can only be hosted by
        // such an activity; any other host throws ClassCastException here.
        CastUtils.addCastMenuItemForActivity(getContext().getApplicationContext(), assetToolbar.getMenu(), ViewIds.menuCast, (BaseCastActivity) getActivity());

        assetToolbar.setNavigationOnClickListener(this::onNavigationClick);
    }

    private void onNavigationClick(View view) {
        AppUtils.pressBackIfAlive(getActivity());
    }

    @Override
    protected void initContent() {
        // Nothing to do
    }

    @Override
    protected void showAssets() {
        // For a list that AppUtils.isEmptyCollection treats as empty, no adapter is created or
        // set.
        if(!AppUtils.isEmptyCollection(assets)) {

            // A new adapter replaces the earlier one on each call, so calling this again does not
            // add duplicate modules.
            adapter = new ModuleAdapter();
            moduleView.setAdapter(adapter);

            for (int i = 0; i < assets.size(); i++) {
                VodasAssetDetailsContent child = assets.get(i);
                BaseListItem<VodasAssetDetailsContent> contentItem = new VodDetailModule(getActivity(), child, this);
                // Only the last row hides its chevron. With three assets, rows 0 and 1 keep it and
                // row 2 hides it.
                if(i == assets.size()-1) contentItem.setChevronHidden(true);
                contentItem.setCheckboxVisible(false);
                adapter.addModule(contentItem);
            }

        }
    }

    @Override
    protected void showEmptyState() {
        // Nothing to do
    }

    @Override
    public void onContentClick(VodasAssetDetailsContent content) {
        // Content without content information has no id to build a deep link from, so the user
        // gets an error snackbar instead of navigation.
        if (content.getContentInformation() != null) {
            Navigator.openVodasPage(getContext(), DeepLinkHelper.buildDetailUrl(content.getContentInformation().getId()), null);
        } else {
            Snackbar.error(getActivity(), LocalizedText.getUserText("1002002"));
        }
    }

    @Override
    public void onButtonClicked(boolean shouldRetry) {
        // Nothing to do
    }

}
