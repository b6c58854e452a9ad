/*
 * Builds a recordings lane row that remembers the PVR data version of the cached recordings list
 * from when it was created. When it is attached to an adapter, it reads the current version. If
 * that version is non-empty and differs, the row replaces itself with a RecordingsLoader for the
 * same lane and logs the change. Binding collapses the row to height 0 when the recordings list is
 * empty, and wraps content otherwise.
 */
package app.lanes;

import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiPvrContent;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiPvrList;
import de.meldalio.entertaintv.services.model.vodas.VodasLane;
import de.meldalio.entertaintv.smartphone.modules.modules.loaders.RecordingsLoader;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;

import app.core.ServiceLocator;
import logging.Logger;
import app.ui.holder.CarouselWithTitleViewHolder;
import module.adapter.ModuleAdapter;

import java.util.Collections;
import java.util.List;

public class RecordingCarouselModule extends ActionLane implements AttachedAdapterListener {
    private List<HuaweiPvrContent> recordings;
    /**
     * Null when there was no cached list at construction time.
     */
    private String cachedDataVersion;

    public RecordingCarouselModule(@NonNull VodasLane lane, List<HuaweiPvrContent> recordings) {
        super(lane, null);
        this.recordings = recordings;
        this.cachedDataVersion = fetchDataVersion();
    }

    private String fetchDataVersion() {
        HuaweiPvrList list = ServiceLocator.huaweiService.pvr().getPvrListCache();
        // Returns null when no PVR list is cached.
        return (list != null) ? list.getPvrDataVersion() : null;
    }

    @Override
    public void onAdapterAttached(ModuleAdapter adapter) {
        String dataVersion = fetchDataVersion();
        // A null or empty current version never triggers a reload. A cached null with a non-empty
        // current version does, since equals against null is false.
        if (!TextUtils.isEmpty(dataVersion) && !dataVersion.equals(this.cachedDataVersion)) {
            adapter.replaceChildModules(this, Collections.singletonList(new RecordingsLoader(lane)), true);
            Logger.debug("MyRecordingCarouselModule", "Needs to be refreshed: %s -> %s", cachedDataVersion, dataVersion);
        }
    }

    @Override
    public void onBindViewHolder(CarouselWithTitleViewHolder holder) {
        super.onBindViewHolder(holder);
        // An empty recordings list collapses the row to 0 height instead of removing it.
        int h = AppUtils.isEmptyCollection(recordings) ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT;
        AppUtils.setViewHeight(holder.container, h);
    }
}
