// Stand-in for the Accedo One SDK's exception (the app's remote configuration client), which no
// registry serves: a failed configuration request and the reason it failed. Unchecked, as
// ControlMetadataLoader catches it around calls that declare nothing.
package tv.accedo.one.sdk.model;

public class AccedoOneException extends RuntimeException {

    public enum Reason {
        NO_RESPONSE,
        NO_SESSION,
        INVALID_RESPONSE
    }

    public AccedoOneException(Reason reason) {
        this(reason, null);
    }

    public AccedoOneException(Reason reason, Throwable cause) {
        super(reason.name(), cause);
    }
}
