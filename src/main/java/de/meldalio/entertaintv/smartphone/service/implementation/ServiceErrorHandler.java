/*
 * Keeps a map of known errors by code, matches a given code against it ignoring case, and reports
 * matches asynchronously to the SQM error-event reporter. findError, getErrorMessage and
 * trackError all use the same match rule and build the message through
 * MtvError.getFormattedErrorBody. findError and getErrorMessage report only when toReport is true,
 * while trackError always reports. sendError reads two ErrorInfo slots, preferring the pending one
 * over the current one, to attach a parent for movie and series ids. After each send it clears the
 * pending slot and removes the current slot's listener.
 */
package de.meldalio.entertaintv.smartphone.service.implementation;

import app.services.SessionService;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.ArrayMap;

import app.core2.ContentMappings;

import cast.CastUtils;

import app.services.SqmInfoHolder;

import app.model.ErrorInfo;
import app.model.ExtraInfo;

import de.meldalio.entertaintv.smartphone.service.model.MtvError;
import de.meldalio.entertaintv.smartphone.utils.ContentIdChecks;
import de.meldalio.entertaintv.sqm.SqmServiceException;

import java.util.Map;

/**
 * <h1>Used to report errors to SQM.</h1>
 */
public class ServiceErrorHandler implements SqmInfoHolder {

    /**
     * When null, or when its reporter is missing or not ready, sendError does nothing.
     */
    private SessionService sqm;

    /**
     * Known errors, keyed by error code.
     */
    private Map<String, MtvError> errors = new ArrayMap<>();

    /**
     * The current error context. sendError keeps it but removes its listener after each send.
     */
    private ErrorInfo callback;

    /**
     * Used for only one send: read ahead of callback, then set to null.
     */
    private ErrorInfo pendingCallback;

    public ServiceErrorHandler(SessionService sqm) {
        this.sqm = sqm;
    }

    @Override
    public MtvError findError(String errorKey, String errorBody, String errorType, boolean toReport) {
        return findErrorWithExtraInfo(errorKey, errorBody, errorType, toReport, null);
    }

    @Override
    public MtvError findErrorWithExtraInfo(String errorKey, String errorBody, String errorType, boolean toReport, String placeholder) {
        // An empty key or an empty map returns null without reporting anything.
        if (TextUtils.isEmpty(errorKey) || errors.isEmpty()) {
            return null;
        }

        // A linear scan with a case-insensitive match. If several keys differ only by case, the
        // first one in iteration order wins.
        for (Map.Entry<String, MtvError> entry : errors.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(errorKey)) {
                if (toReport) {

                    ExtraInfo extraInfo = null;
                    // The placeholder is wrapped in an ExtraInfo only when it is non-empty.
                    if (!TextUtils.isEmpty(placeholder)) {
                        extraInfo = new ExtraInfo(placeholder, null, null);
                    }

                    sendError(entry.getValue(), MtvError.getFormattedErrorBody(errorKey, errorBody, errorType), errorKey, extraInfo);
                }
                // The match is returned whether or not the report was actually sent.
                return entry.getValue();
            }
        }
        return null;
    }

    @Override
    @SuppressLint("DefaultLocale")
    public String getErrorMessage(String errorKey, String errorBody, String errorType, boolean toReport) {
        // No match gives an empty string rather than null.
        if (TextUtils.isEmpty(errorKey) || errors.isEmpty()) {
            return "";
        }
        for (Map.Entry<String, MtvError> entry : errors.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(errorKey)) {
                // The message is built from the caller's key, body and type. The matched MtvError
                // is used only for its SQM event and service values.
                String message = MtvError.getFormattedErrorBody(errorKey, errorBody, errorType);
                if (toReport) {
                    reportError(entry.getValue(), message, errorKey);
                }
                return message;
            }
        }
        return "";
    }

    @Override
    public void trackError(String errorKey, String errorBody, String errorType, ExtraInfo extraInfo) {
        if (TextUtils.isEmpty(errorKey) || errors.isEmpty()) {
            return;
        }

        for (Map.Entry<String, MtvError> entry : errors.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(errorKey)) {
                String message = MtvError.getFormattedErrorBody(errorKey, errorBody, errorType);
                // Always reports on a match, with the caller's ExtraInfo, and stops at the first
                // match.
                sendError(entry.getValue(), message, errorKey, extraInfo);
                return;
            }
        }
    }

    private void reportError(MtvError value, String message, String errorKey) {
        sendError(value, message, errorKey, null);
    }

    private void sendError(MtvError value, String message, String errorKey, ExtraInfo extraInfo) {
        // When reporting is not possible the error is dropped, and the pending and current error
        // contexts are left untouched.
        if (sqm == null || sqm.getErrorEventReporter() == null || !sqm.getErrorEventReporter().isReady()) {
            return;
        }

        ErrorInfo parentForMoviesAndSeries = null;

        // Example: a movie id with a pending context uses the pending one's parent. With no
        // pending context it uses callback's parent. With neither set the parent is null, because
        // the ternary's else branch returns the null reference itself.
        if (ContentIdChecks.isMovieId(errorKey) || ContentIdChecks.isSeriesId(errorKey)) {
            ErrorInfo callbackOrPendingCallback = pendingCallback != null ? pendingCallback : callback;

            parentForMoviesAndSeries = callbackOrPendingCallback != null ?
                    callbackOrPendingCallback.getParent() : callbackOrPendingCallback;
        }

        // Event type and session type are parsed from the strings stored in MtvError. Video
        // quality is always UNKNOWN, and the cast connection info is captured at send time.
        sqm.getErrorEventReporter().async()
                .sendErrorFull(ContentMappings.parseErrorType(value.getSqmEvent()),
                        ContentMappings.parseSessionType(value.getSqmService()),
                        ContentMappings.VideoQuality.UNKNOWN,
                        message,
                        null,
                        CastUtils.buildCastConnectionInfo(),
                        parentForMoviesAndSeries,
                        extraInfo,
                        ServiceErrorHandler::onSqmSuccess,
                        ServiceErrorHandler::onSqmError);

        // This runs only after a send was started, so a dropped report keeps both contexts intact.
        pendingCallback = null;
        if (this.callback != null) {
            callback.setListener(null);
        }
    }

    /**
     * The success and error callbacks are empty, so the send's outcome has no effect here.
     */
    private static void onSqmSuccess(Void result) {
    }

    private static void onSqmError(SqmServiceException error) {
    }

    @Override
    public void setErrors(Map<String, MtvError> map) {
        // The caller's map is kept as is and replaces the previous one.
        errors = map;
    }

    @Override
    public ErrorInfo getErrorInfo() {
        return callback;
    }

    @Override
    public void setErrorInfo(ErrorInfo cI) {
        callback = cI;
    }

    @Override
    public void setPendingErrorInfo(ErrorInfo cI) {
        pendingCallback = cI;
    }
}
