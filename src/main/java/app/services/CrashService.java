package app.services;

import java.util.List;

import app.core3.Callback;
import app.model.ConfigTable;
import app.model.CrashInfo;
import de.meldalio.entertaintv.sqm.SqmServiceException;

/**
 * Uploads crash reports to the SQM crash-log servers that the configuration names.
 */
public interface CrashService {

    void configure(ConfigTable config, String userName, String userPassword);

    AsyncCrashService async();

    /**
     * False when crash reporting is switched off; a failed upload throws.
     */
    boolean sendCrashReport(CrashInfo info) throws SqmServiceException;

    interface AsyncCrashService {

        hu.sydator.commons.threading.Cancellable sendCrashReports(List<CrashInfo> crashInfos, Callback<Integer> successCallback,
                Callback<Exception> errorCallback, Callback<CrashInfo> progressCallback);
    }
}
