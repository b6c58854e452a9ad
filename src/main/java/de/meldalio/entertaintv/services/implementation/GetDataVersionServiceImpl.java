/*
 * A repeating task that, whenever channels are cached, asks the general service for data versions
 * of those channel ids and passes them to the EPG service, which refreshes play bill lists found
 * outdated. The interval starts at 60 seconds and is recomputed on each run from the config.
 */
package de.meldalio.entertaintv.services.implementation;

import de.meldalio.entertaintv.services.RepeatingTask;
import de.meldalio.entertaintv.services.definition.ServiceConfig;
import de.meldalio.entertaintv.services.definition.DataVersionService;
import de.meldalio.entertaintv.services.definition.ChannelService;
import de.meldalio.entertaintv.services.definition.EpgService;
import de.meldalio.entertaintv.services.definition.GeneralService;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiChannel;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPlayBillVersion;
import de.meldalio.entertaintv.services.util.Utils;

import java.util.List;

public class GetDataVersionServiceImpl extends RepeatingTask implements DataVersionService {

    /**
     * Base interval in ms, multiplied by config.getMaxAttempts on every run.
     */
    private static final long DATA_VERSION_REPEAT_TIME = 60000;
    private final GeneralService general;
    private final ServiceConfig config;
    private final ChannelService channel;
    private final EpgService epg;

    /**
     * Package-private, so instances are created within this package; the config is read again on
     * each run, not only here.
     */
    GetDataVersionServiceImpl(ServiceConfig config, GeneralService general,
                              ChannelService channel, EpgService epg) {
        super(DATA_VERSION_REPEAT_TIME); // 1 minute

        this.general = general;
        this.channel = channel;
        this.epg = epg;
        this.config = config;
    }

    @Override
    protected void call(boolean firstRun) {
        // Recomputed on each run, so a config change takes effect after the current run. For
        // example, getMaxAttempts of 3 gives 60000 × 3 = 180000 ms between runs.
        repeatTime = DATA_VERSION_REPEAT_TIME * config.getMaxAttempts(); // scale the repeat interval by the configured factor
        List<HuaweiChannel> cachedChannelList = channel.getCachedChannelList();

        // With an empty channel list there are no ids to query, so the run makes no request and
        // the EPG is left as it is.
        if (!cachedChannelList.isEmpty()) {
            List<HuaweiPlayBillVersion> playBillVersions = general.fetchDataVersion(Utils.getChannelIdList(cachedChannelList));

            epg.refreshPlayBillListsWhenOutdated(playBillVersions);
        }
    }
}
