/*
 * Builds the recordings lane from the recorder service. It loads every recording and keeps those
 * with a completed network recording that either succeeded or is still recording. The kept
 * recordings are sorted with PvrContentDateComparator, and each becomes a PvrRecordingModule,
 * followed by an optional teaser. A ServiceException during loading is logged rather than thrown,
 * so the lane is built from whatever was collected. Because one lane module is always returned,
 * the result never counts as empty in SyncLoader.
 */
package de.meldalio.entertaintv.smartphone.modules.modules.loaders;

import app.core.ServiceLocator;
import app.core.ViewBuilderRegistry;
import app.ui.holder.DeviceHolder;
import app.lanes.ActionLane;
import app.lanes.RecordingCarouselModule;
import app.modules.PvrRecordingModule;
import app.modules.TeaserModule;

import android.app.Activity;

import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.definition.EntertainTvServices;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiPvrContent;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiPvrStatus;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiPvrType;
import de.meldalio.entertaintv.services.model.vodas.VodasLane;
import de.meldalio.entertaintv.services.util.ServiceTools;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.PvrContentDateComparator;

import logging.Logger;

import hu.sydator.commons.widgets.modular.Module;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecordingsLoader extends SyncLoader {

    /**
     * Log tag used for the empty-list message.
     */
    private static final String TAG = "i";

    /**
     * Holds the top-level recordings that passed the checks, not their sub tasks.
     */
    private List<HuaweiPvrContent> recordings = new ArrayList<>();
    private VodasLane lane;

    public RecordingsLoader(VodasLane lane) {
        this.lane = lane;

        setRemoveOnFail(true);
    }

    private void addExternalTile(ActionLane lane) {
        if (this.lane.hasExternal()) {
            lane.addModule(new TeaserModule(this.lane.getTechnicalTiles().get(0), this.lane.getTitle()));
        }
    }

    /**
     * collects the filtered recordings that are completed NPVRs, recorded successfully or still recording
     */
    private void loadPvrRecordings() {
        // A fresh list on each load, created before the try, so a ServiceException keeps whatever
        // had been added before it was thrown.
        recordings = new ArrayList<>();
        try {
            EntertainTvServices service = ServiceLocator.huaweiService;
            List<HuaweiPvrContent> pvrList = service.pvr().queryAllPvr().getPvrList();
            List<HuaweiPvrContent> filteredPvrs = service.pvr().filterPvrs(pvrList, HuaweiPvrType.NPVR, ServiceLocator.sessionManager.isSessionActive(), true);

            if (!AppUtils.isEmptyCollection(filteredPvrs)) {
                for (HuaweiPvrContent pvrRecording : filteredPvrs) {
                    HuaweiPvrContent pvr = pvrRecording;
                    // A MULTI recording is judged by its NPVR sub task. When it has none and is
                    // periodic, its children are searched for the first NPVR sub task that is
                    // completed and either succeeded or is still recording.
                    if (pvrRecording.getType() == HuaweiPvrType.MULTI) {
                        pvr = pvrRecording.getSubTask(HuaweiPvrType.NPVR);
                        if (pvr == null && pvrRecording.isPeriodic() && !ServiceTools.isEmpty(pvrRecording.getPvrList())) {
                            for (HuaweiPvrContent periodicPvr : pvrRecording.getPvrList()) {
                                HuaweiPvrContent subTask = periodicPvr.getSubTask(HuaweiPvrType.NPVR);
                                if (subTask != null && (subTask.getStatus() == HuaweiPvrStatus.RECORDED_SUCCESSFULLY || subTask.getStatus() == HuaweiPvrStatus.STILL_RECORDING)) {
                                    if (subTask.isCompleted()) {
                                        pvr = subTask;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // The same checks apply to direct and MULTI recordings, and the parent
                    // pvrRecording is listed, not the sub task. Example: a periodic MULTI with
                    // child A lacking an NPVR sub task and child B whose NPVR sub task is
                    // completed and still recording picks B's sub task and adds the MULTI parent.
                    if (pvr != null) {
                        if (pvr.getType() == HuaweiPvrType.NPVR && (pvr.getStatus() == HuaweiPvrStatus.RECORDED_SUCCESSFULLY || pvr.getStatus() == HuaweiPvrStatus.STILL_RECORDING)) {
                            if (pvr.isCompleted()) {
                                recordings.add(pvrRecording);
                            }
                        }
                    }
                }
            } else {
                Logger.log(TAG, "The list of filtered recordings was empty");
            }
        } catch (ServiceException e) {
            // Only ServiceException is caught here; any other exception reaches SyncLoader's
            // failure path.
            Logger.logException(e);
        }
    }

    @Override
    public List<Module> getModules(DeviceHolder deviceHolder) {
        loadPvrRecordings();
        // Sorts the shared list in place, before it is handed to the carousel.
        Collections.sort(recordings, new PvrContentDateComparator(true));

        // The carousel receives the sorted list as well as one module per entry.
        RecordingCarouselModule laneModule = new RecordingCarouselModule(lane, recordings);

        for (HuaweiPvrContent recording : recordings) {
            laneModule.addModule(new PvrRecordingModule((Activity) deviceHolder.getContext(), recording));
        }

        addExternalTile(laneModule);
        return Collections.singletonList((Module) laneModule);
    }

    public static class RecordingsLoaderFactory implements ViewBuilderRegistry.WidgetBuilder<VodasLane> {
        @Override
        public boolean canBuild(VodasLane lane) {
            // Matches on the lane's content action, not on its type as the other lane factories
            // here do.
            return "MyRecordings".equalsIgnoreCase(lane.getLaneContentAction());
        }

        @Override
        public Module buildWidget(VodasLane lane) {
            return new RecordingsLoader(lane);
        }
    }


}
