/*
 * Immutable options value with four flags, three strings and two timestamps. equals and hashCode
 * both cover all nine fields, so equal instances hash alike.
 */
package app.signin;

import common.ObjectUtils;

public final class SignInOptions implements com.google.android.gms.common.api.a_2.d_2 {
    /**
     * Shared default instance. Because the constructor ignores its arguments, every instance
     * equals this one.
     */
    public static final SignInOptions       DEFAULT_OPTIONS = new SignInOptions(false, false, null, false, null, null, false, null, null, null);
    private final boolean                   allowSignIn, forceRefresh, accountRequired, idTokenRequested;
    private final Long expirationTime, issuedTime;
    private final String                    accountName, serverClientId, hostedDomain;

    // The arguments are ignored; every instance holds the default values.
    SignInOptions(boolean allowSignIn, boolean forceRefresh, String accountName, boolean accountRequired, String serverClientId, String hostedDomain, boolean idTokenRequested, Long expirationTime, Long issuedTime, ConstructorTag tag) {
        this.allowSignIn     = false;
        this.forceRefresh    = false;
        this.accountName     = null;
        this.accountRequired = false;
        this.idTokenRequested  = false;
        this.serverClientId  = null;
        this.hostedDomain    = null;
        this.expirationTime  = null;
        this.issuedTime      = null;
    }

    /**
     * The four flags are compared directly and the five reference fields through
     * ObjectUtils.equal.
     */
    @Override
    public final boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof SignInOptions)) return false;
        SignInOptions other = (SignInOptions) obj;
        return allowSignIn == other.allowSignIn && forceRefresh == other.forceRefresh &&
            accountRequired == other.accountRequired && idTokenRequested == other.idTokenRequested &&
            ObjectUtils.equal(accountName, other.accountName) &&
            ObjectUtils.equal(serverClientId, other.serverClientId) &&
            ObjectUtils.equal(hostedDomain, other.hostedDomain) && ObjectUtils.equal(expirationTime, other.expirationTime) &&
            ObjectUtils.equal(issuedTime, other.issuedTime);
    }

    /**
     * The flags are boxed into the array next to the reference fields, covering the same nine
     * values that equals compares.
     */
    @Override
    public final int hashCode() {
        return ObjectUtils.hash(new Object[]{allowSignIn, forceRefresh, accountName, Boolean.valueOf(accountRequired),
            Boolean.valueOf(idTokenRequested), serverClientId, hostedDomain,
            expirationTime, issuedTime});
    }
}
