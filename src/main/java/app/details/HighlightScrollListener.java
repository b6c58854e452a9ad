/*
 * A one-shot scroll listener that AssetDetailsFragment adds just before a smooth scroll to an
 * episode position. When scrolling becomes idle it removes itself and, 350 ms later, expands the
 * module at that position if it is an EpisodeDetailsModule. Any other module there is left as it
 * is.
 */
package app.details;

import androidx.recyclerview.widget.RecyclerView;

import de.meldalio.entertaintv.smartphone.modules.modules.details.EpisodeDetailsModule;

import hu.sydator.commons.widgets.modular.ModuleView;

import module.adapter.ModuleAdapter;

class HighlightScrollListener extends RecyclerView.OnScrollListener {

    final AssetDetailsFragment fragment;
    final ModuleView moduleView;
    final ModuleAdapter adapter;
    final int position;

    HighlightScrollListener(AssetDetailsFragment fragment, ModuleView moduleView, ModuleAdapter adapter, int position) {
        this.fragment = fragment;
        this.moduleView = moduleView;
        this.adapter = adapter;
        this.position = position;
    }

    private static void expandEpisodeModule(ModuleAdapter adapter, int position) {
        if (adapter.getModule(position) instanceof EpisodeDetailsModule) {
            ((EpisodeDetailsModule) adapter.getModule(position)).setExpanded(true);
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // Removing itself first means later user scrolls never expand the episode again.
            moduleView.removeOnScrollListener(this);
            moduleView.postDelayed(() -> expandEpisodeModule(adapter, position), 350);
        }
    }
}
