/*
 * Builds a lane row that snapshots two bookmark hashes and the continue-watching clear timestamp
 * when it is created. When it is attached to an adapter and any of the three has changed since
 * then, it replaces itself with a LastPlayedLoader for the same lane. Binding sets the container
 * height to 0 when fullWidth is set, and to wrap content otherwise.
 */
package app.lanes;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import de.meldalio.entertaintv.services.model.vodas.VodasLane;
import de.meldalio.entertaintv.smartphone.modules.modules.loaders.LastPlayedLoader;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.Settings;

import app.downloads.BookmarkManager;
import app.ui.holder.CarouselWithTitleViewHolder;
import module.adapter.ModuleAdapter;

import java.util.Collections;

public class LaneCarouselModule extends ActionLane implements AttachedAdapterListener {
    private int cachedRevision;
    private int cachedStamp;
    private long cachedSettingsTime;
    private boolean fullWidth;

    public LaneCarouselModule(@NonNull VodasLane lane, boolean fullWidth) {
        super(lane, null);
        this.fullWidth = fullWidth;

        // Snapshots are taken once, here; nothing in this class updates them afterwards.
        cachedRevision = BookmarkManager.getInstance().huaweiBookmarksHash();
        cachedStamp = BookmarkManager.getInstance().vodBookmarksHash();
        cachedSettingsTime = Settings.getContinueWatchingClearTimestamp();
    }

    @Override
    public void onAdapterAttached(ModuleAdapter adapter) {
        if ((cachedRevision != BookmarkManager.getInstance().huaweiBookmarksHash()) ||
            (cachedStamp != BookmarkManager.getInstance().vodBookmarksHash()) ||
            (cachedSettingsTime != Settings.getContinueWatchingClearTimestamp())) {
            // Any one difference is enough to swap this row for a single loader module, passing
            // true as the last argument.
            adapter.replaceChildModules(this, Collections.singletonList(new LastPlayedLoader(lane, true)), true);
        }
    }

    @Override
    public void onBindViewHolder(CarouselWithTitleViewHolder holder) {
        super.onBindViewHolder(holder);
        // fullWidth true gives height 0; false lets the container wrap its content.
        AppUtils.setViewHeight(holder.container, fullWidth ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
