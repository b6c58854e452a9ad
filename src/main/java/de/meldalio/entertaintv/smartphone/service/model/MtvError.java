/*
 * Builds localized error titles and bodies from keys made of an SQM service and event, falling
 * back to less specific keys when the mobile text table lacks one. Instances are value objects
 * compared by event and service.
 */
package de.meldalio.entertaintv.smartphone.service.model;

import app.core.ServiceLocator;

import de.meldalio.entertaintv.services.utils.AppSettings;
import de.meldalio.entertaintv.smartphone.utils.ContentIdChecks;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;

import java.io.Serializable;
import java.util.Map;
import java.util.Objects;

public class MtvError implements Serializable
{
    private static final long serialVersionUID = -1436879100725335871L;
    private static final String SQM_ERROR_PREFIX = "sqm_error";
    private static final String SQM_BODY = "body";
    private static final String SQM_TITLE = "title";
    private static final String ERROR_BODY_TEMPLATE = "%s (%s)";

    private String sqmEvent;
    private String sqmService;

    public static String getErrorBody(String sqmService, String sqmEvent, String fallbackSqmEvent)
    {
        // The mobile text map is used only to test whether a key exists; the text itself comes
        // from LocalizedText.
        Map<String, String> textMobile = ServiceLocator.serviceRegistry.getControlMetadata().getTextMobile();

        // For service "123" and event "E1", the first try is "sqm_error_123_body_E1", then the
        // fallback event, such as "sqm_error_123_body_F2", and finally the base key
        // "sqm_error_123_body".
        String key = String.format("%s_%s_%s", SQM_ERROR_PREFIX, sqmService, SQM_BODY);
        String lookupKey = key + "_" + sqmEvent;
        if (!textMobile.containsKey(lookupKey))
        {
            lookupKey = key + "_" + fallbackSqmEvent;

            lookupKey = textMobile.containsKey(lookupKey) ? lookupKey : key;
        }

        return LocalizedText.getTextByKey(lookupKey);
    }

    public static String getErrorTitle(String sqmService)
    {
        return LocalizedText.getTextByKey(String.format("%s_%s_%s", SQM_ERROR_PREFIX, sqmService, SQM_TITLE));
    }

    public static String getFormattedErrorBody(String sqmService, String sqmEvent, String fallbackSqmEvent)
    {
        String messageBody = getErrorBody(sqmService, sqmEvent, fallbackSqmEvent);
        // A body "Playback failed" for service "123" becomes "Playback failed (123)".
        String result = String.format(ERROR_BODY_TEMPLATE, messageBody, sqmService);

        // For movie ids, the player session id is appended in square brackets, giving for example
        // "Playback failed (123) [sessionId]".
        if (ContentIdChecks.isMovieId(sqmService))
            result = result + " [" + AppSettings.getPlayerSessionId() + "]";

        return result;
    }

    public String getSqmEvent()
    {
        return sqmEvent;
    }

    public String getSqmService()
    {
        return sqmService;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MtvError mtvError = (MtvError) o;

        // Null-safe comparison, matching Objects.hash in hashCode.
        return Objects.equals(sqmEvent, mtvError.sqmEvent)
                && Objects.equals(sqmService, mtvError.sqmService);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(sqmEvent, sqmService);
    }
}
