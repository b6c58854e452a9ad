/*
 * A placeholder row with an expand button that, when tapped, swaps itself in the attached adapter
 * for an EpisodesLoader. The loader is built from the stored activity, details, position, expanded
 * flag and suggestions.
 */
package de.meldalio.entertaintv.smartphone.modules.modules.details;

import android.app.Activity;
import android.view.View;

import viewholders.ExpandContentViewHolder;

import app.resources.StringResources;

import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasAssetDetailsContent;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasProductSuggestion;
import de.meldalio.entertaintv.smartphone.modules.modules.loaders.EpisodesLoader;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;

import app.detail.modules.DetailsModuleBase;

import hu.sydator.commons.widgets.modular.ModuleView;

import java.util.List;

public class ExpandContentModule extends DetailsModuleBase<ExpandContentViewHolder> {

    private boolean expanded;
    private int position;
    private List<VodasProductSuggestion> suggestions;
    private Activity activity;
    /**
     * Created once per module, so every bind reuses the same listener.
     */
    private View.OnClickListener clickListener = v -> onContentClick(v);

    public ExpandContentModule(Activity activity, VodasAssetDetailsContent details, int position, boolean expanded, List<VodasProductSuggestion> suggestions) {
        this.details = details;
        this.position = position;
        this.activity = activity;
        this.expanded = expanded;
        this.suggestions = suggestions;
    }

    private void onContentClick(View v) {
        // The index is read before inserting. Inserting the loader at that index moves this module
        // down by one, and it is removed right after, so the loader takes its place.
        getAttachedAdapter().insertModule(getAttachedAdapter().indexOfModule(this),
                                                 new EpisodesLoader(activity, details, position, expanded, suggestions));
        getAttachedAdapter().removeModule(this);
    }

    @Override
    public void onBindViewHolder(ExpandContentViewHolder vh) {
        vh.label.setText(LocalizedText.getResourceText(StringResources.details_expand_content));
        vh.expandButton.setOnClickListener(clickListener);
    }

    @Override
    public ExpandContentViewHolder onCreateViewHolder(ModuleView rootView) {
        return new ExpandContentViewHolder(rootView);
    }
}
