package app.services;

import app.model.ErrorInfo;
import app.model.ExtraInfo;

import de.meldalio.entertaintv.smartphone.service.model.MtvError;

import java.util.Map;

/**
 * The known error texts by code, and the playback info that error reports to SQM carry.
 * ServiceLocator.cacheService holds it; ServiceErrorHandler implements it.
 */
public interface SqmInfoHolder {

    MtvError findError(String errorKey, String errorBody, String errorType, boolean toReport);

    MtvError findErrorWithExtraInfo(String errorKey, String errorBody, String errorType, boolean toReport, String placeholder);

    String getErrorMessage(String errorKey, String errorBody, String errorType, boolean toReport);

    void trackError(String errorKey, String errorBody, String errorType, ExtraInfo extraInfo);

    void setErrors(Map<String, MtvError> map);

    ErrorInfo getErrorInfo();

    void setErrorInfo(ErrorInfo info);

    void setPendingErrorInfo(ErrorInfo info);
}
