/*
 * Declares the SQM error reporter. init takes the configuration, the credentials and the
 * SessionService. The async() facade then sends error events, and each call returns a Cancellable
 * and reports through either a success callback or an SqmServiceException callback. The three send
 * variants share their leading arguments and differ only in the timestamp and ExtraInfo they
 * accept.
 */
package app.services;

import app.core2.ContentMappings.ErrorCategory;
import app.core2.ContentMappings.SessionType;
import app.core2.ContentMappings.VideoQuality;
import app.core3.Callback;
import app.model.CastingInfo;
import app.model.ConfigTable;
import app.model.ErrorInfo;
import app.model.ExtraInfo;

import de.meldalio.entertaintv.sqm.SqmServiceException;

import hu.sydator.commons.threading.Cancellable;

/**
 * Posts SQM error events to the upload servers that the configuration names. SessionService
 * hands it out; ErrorEventReporter implements it.
 */
public interface ErrorEventService {

    boolean isReady();

    ErrorEventAsync async();

    /**
     * The SessionService handed in here is the one whose subscriber and session ids the SQM
     * reports carry.
     */
    void init(ConfigTable settings, String username, String password, SessionService sessionProvider);

    interface ErrorEventAsync {

        /**
         * The widest variant takes both ExtraInfo and a boxed Long timestamp, which, unlike a
         * primitive long, may be passed as null.
         */
        Cancellable sendErrorFull(ErrorCategory errorCategory, SessionType sessionType, VideoQuality videoQuality, String message,
                Long currentTimestampOverride, CastingInfo castingInfo, ErrorInfo errorInfo, ExtraInfo extraInfo,
                Callback<Void> callback, Callback<SqmServiceException> errorCallback);

        /**
         * Takes the same arguments as sendErrorFull except ExtraInfo.
         */
        Cancellable sendErrorWithTimestamp(ErrorCategory errorCategory, SessionType sessionType, VideoQuality videoQuality, String message,
                Long timestamp, CastingInfo castingInfo, ErrorInfo errorInfo,
                Callback<Void> callback, Callback<SqmServiceException> errorCallback);

        /**
         * Takes neither a timestamp nor ExtraInfo.
         */
        Cancellable sendErrorAsync(ErrorCategory errorCategory, SessionType sessionType, VideoQuality videoQuality, String message,
                CastingInfo castingInfo, ErrorInfo errorInfo,
                Callback<Void> callback, Callback<SqmServiceException> errorCallback);
    }
}
