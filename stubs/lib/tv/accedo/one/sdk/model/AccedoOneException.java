package tv.accedo.one.sdk.model;

/**
 * Stand-in for the Accedo One SDK's error (stubs/lib; the SDK is served by no registry): a
 * configuration request or its answer failed for the given reason. Called members only.
 */
public class AccedoOneException extends RuntimeException
{
    public enum Reason
    {
        NO_RESPONSE,
        INVALID_RESPONSE,
        NO_SESSION
    }

    public AccedoOneException(Reason reason)
    {
        super(reason.name());
    }

    public AccedoOneException(Reason reason, Throwable cause)
    {
        super(reason.name(), cause);
    }
}
