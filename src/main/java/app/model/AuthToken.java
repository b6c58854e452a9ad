package app.model;

/**
 * The fields of an HTTP Digest challenge (WWW-Authenticate) that the next request answers.
 */
public class AuthToken {

    private final String realm;
    private final String qop;
    private final String nonce;
    private final String opaque;

    public AuthToken(String realm, String qop, String nonce, String opaque) {
        this.realm = realm;
        this.qop = qop;
        this.nonce = nonce;
        this.opaque = opaque;
    }

    public String getRealm() {
        return realm;
    }

    public String getQop() {
        return qop;
    }

    public String getNonce() {
        return nonce;
    }

    public String getOpaque() {
        return opaque;
    }
}
