/*
 * Shows product suggestions for the current content in the asset details screen. Each refreshTabs
 * call wraps the content in a new VodAssetWrapper and requests all product suggestions
 * asynchronously; on success the list is stored on the wrapper, on failure the error is logged,
 * and both paths end in updateModules.
 */
package app.details;

import app.core.ServiceLocator;

import logging.Logger;

import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.smartphone.model.VodAssetWrapper;

import java.util.List;

public class ProductSuggestionsFragment extends AssetDetailsFragment {

    @Override
    protected TabListener createTabListener() {
        return null;
    };

    @Override
    protected void refreshTabs(Integer state) {
        assetWrapper = new VodAssetWrapper();
        assetWrapper.details = content;

        ServiceLocator.vodasService.async().getAllProductSuggestions(
                content,
                this::onSuggestionsLoaded,
                this::onSuggestionsError);
    }

    private void onSuggestionsLoaded(List items) {
        assetWrapper.suggestions = items;
        updateModules();
    }

    private void onSuggestionsError(ServiceException cause) {
        Logger.logError(cause);
        updateModules();
    }
}
