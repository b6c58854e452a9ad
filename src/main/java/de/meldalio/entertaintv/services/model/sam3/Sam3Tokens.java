/*
 * Holds a token-endpoint response as Gson fills it, keeping the raw ID token as a string until
 * getIdTokenParsed decodes its middle segment into an IdToken. Decoding pads the base64url payload
 * and parses it with a shared Gson; on failure it logs and records the token. isExpired compares
 * expiresAt with the app clock but has a settings side effect for the dcp scope.
 */
package de.meldalio.entertaintv.services.model.sam3;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import time.Clock;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import logging.Logger;

import de.meldalio.entertaintv.services.utils.AppSettings;
import de.meldalio.entertaintv.services.utils.BaseSettings;

import java.io.Serializable;

public class Sam3Tokens implements Serializable {
    private static final long serialVersionUID = 26873840101696652L;
    private static final String TAG = "Sam3Tokens";

    private static final Gson gson = new Gson();

    @SerializedName("access_token")
    @Nullable
    private String accessToken;

    @Nullable
    private String error;

    @SerializedName("error_description")
    @Nullable
    private String errorDescription;

    private long expiresAt;

    private long expiresIn;

    @SerializedName("id_token")
    @Nullable
    private String idToken;

    @SerializedName("refresh_token")
    @Nullable
    private String refreshToken;

    @Nullable
    private String scope;

    @SerializedName("token_type")
    @Nullable
    private String tokenType;

    /**
     * Pads the input to a multiple of four with '=' characters. At length 10, 10 % 4 = 2, so 2 are
     * added, giving 12. At length 12, 4 - 0 = 4 fails the < 4 test and the input is left
     * unchanged. At length 9, 3 are added.
     */
    private static String fixBase64PaddingIfNeeded(String input) {
        final int fillUpChars = (4 - input.length() % 4);
        if (fillUpChars < 4) {
            Logger.log(TAG, "filling up input's length with " + fillUpChars + " '=' chars");
            final StringBuilder sb = new StringBuilder(input);

            for (int i = 0; i < fillUpChars; i++) {
                sb.append("=");
            }

            input = sb.toString();
            Logger.log(TAG, "fixed length - value: " + input.length() + " - " + input);
        }
        return input;
    }

    @Nullable
    public String getAccessToken() {
        return accessToken;
    }

    @Nullable
    public String getError() {
        return error;
    }

    @Nullable
    public String getErrorDescription() {
        return errorDescription;
    }

    public long getExpiresAt() {
        return expiresAt;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    @Nullable
    public String getIdToken() {
        return idToken;
    }

    @Nullable
    public IdToken getIdTokenParsed() {
        if (idToken == null) {
            return null;
        }

        final String[] idTokenParts = idToken.split("\\.");
        // Requires at least three dot-separated parts and a non-empty middle one; otherwise it
        // returns null without logging or recording anything.
        if (idTokenParts.length < 3 || idTokenParts[1].length() <= 0) {
            return null;
        }

        Logger.log(TAG, "idTokenParts[1].length: " + idTokenParts[1].length()
                        + ", %4 remaining: " + (idTokenParts[1].length() % 4)
                        + " \n idTokenParts[1]: " + idTokenParts[1]
        );

        final String fixedBase64;
        String decodedIdTokenPayload;
        fixedBase64 = fixBase64PaddingIfNeeded(idTokenParts[1]);
        try {
            // Decodes with the URL-safe alphabet and turns the bytes into text with the platform
            // default charset.
            decodedIdTokenPayload = new String(Base64.decode(fixedBase64, Base64.URL_SAFE));

            Logger.log(TAG, "decodedIdTokenPayload: " + decodedIdTokenPayload);
            return gson.fromJson(decodedIdTokenPayload, IdToken.class);
        } catch (IllegalArgumentException | JsonSyntaxException e) {
            Logger.logException(TAG, e);
            // On a base64 or JSON failure, the raw token is stored via AppSettings before falling
            // through to return null.
            AppSettings.setWrongIdToken(idToken);
        }

        return null;
    }

    @Nullable
    public String getRefreshToken() {
        return refreshToken;
    }

    @Nullable
    public String getScope() {
        return scope;
    }

    @Nullable
    public String getTokenType() {
        return tokenType;
    }

    public boolean isExpired() {
        // When caching is disabled and the scope is exactly "dcp", the first call re-enables the
        // cache and reports expiry. Later calls fall through to the time check unless caching is
        // disabled again.
        if (BaseSettings.isCacheDisabled() && "dcp".equals(scope)) {
            BaseSettings.enableCache();
            return true;
        }

        // expiresAt defaults to 0, so a response that never set it counts as expired at once.
        return Clock.getInstance().currentTimeMillis() >= expiresAt;
    }
}
