package backends;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Plain stand-in for the sign-in service (an OpenID Connect provider; stubs/, not rebuilt): it knows
 * one test user (data file user.json), signs that user in without a page, and issues tokens for him.
 * Served under /sam3: discovery, authorize (PKCE S256: the code is bound to the challenge and the
 * token endpoint checks the verifier), token (authorization_code, refresh_token, jwt-bearer and
 * pin grants; one access token per scope, openid's as scope userinfo), userinfo and revoke. id tokens are JWTs signed with a key
 * of its own (HS256) that carry the nonce of the authorization request and the user's data-store
 * fields (TvMiddleware TDSSet). A third wrong PIN in a row locks the PIN grant for ten minutes; PIN
 * errors carry error_description and tarpit_seconds.
 */
public class SignIn
{
    private final StandInServers servers;
    private final Map<String, String[]> codes = new ConcurrentHashMap<>();      // code -> challenge, nonce
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>(); // refresh -> nonce
    private final Map<String, Long> accessTokens = new ConcurrentHashMap<>();    // access -> expiry (ms)
    private final byte[] signingKey = UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8);
    private int wrongPins;
    private long pinLockedUntil;                                                  // ms
    /** Lifetime of the access tokens it issues; a test may shorten it to see them expire. */
    public volatile int tokenLifetimeSeconds = 3600;

    SignIn(StandInServers servers)
    {
        this.servers = servers;
    }

    /** True when the token was issued here and has not expired or been revoked. */
    public boolean isValidAccessToken(String token)
    {
        Long expiry = token == null ? null : accessTokens.get(token);
        return expiry != null && expiry > System.currentTimeMillis();
    }

    void handle(StandInServers.Call call, String path) throws IOException
    {
        String root = servers.base + "/sam3";
        switch (path)
        {
            case "/.well-known/openid-configuration":
            {
                JsonObject o = new JsonObject();
                o.addProperty("issuer", root);
                o.addProperty("authorization_endpoint", root + "/oauth2/auth");
                o.addProperty("token_endpoint", root + "/oauth2/tokens");
                o.addProperty("userinfo_endpoint", root + "/userinfo");
                o.addProperty("revocation_endpoint", root + "/oauth2/revoke");
                o.addProperty("logout_endpoint", root + "/logout");
                o.addProperty("recovery_mobile_url", root + "/recovery");
                call.sendJson(200, o);
                return;
            }
            case "/oauth2/auth":
            {
                // The browser step: the one user is signed in at once and sent back with a code. A
                // valid access token handed over as create_token signs in without PKCE.
                String challenge = call.query.get("code_challenge");
                String redirect = call.query.get("redirect_uri");
                boolean signedIn = isValidAccessToken(call.query.get("create_token"));
                if (redirect == null || !signedIn && (challenge == null || !"S256".equals(call.query.get("code_challenge_method"))))
                {
                    call.send(400, "text/plain", "code_challenge, S256 (or create_token) and redirect_uri are required");
                    return;
                }
                String code = UUID.randomUUID().toString();
                codes.put(code, new String[]{String.valueOf(challenge), call.query.getOrDefault("nonce", "")});
                String state = call.query.get("state");
                call.setHeader("Location", redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code
                        + (state != null ? "&state=" + state : ""));
                call.send(302, "text/plain", "");
                return;
            }
            case "/oauth2/tokens":
                tokens(call);
                return;
            case "/userinfo":
            {
                String auth = call.header("Authorization");
                if (auth == null || !isValidAccessToken(auth.replaceFirst("^Bearer ", "")))
                {
                    call.send(401, "application/json", "{\"error\":\"invalid_token\"}");
                    return;
                }
                JsonObject user = servers.readData("user.json").getAsJsonObject().getAsJsonObject("userinfo");
                call.sendJson(200, user);
                return;
            }
            case "/oauth2/revoke":
            {
                String token = call.form().get("token");
                if (token != null)
                {
                    refreshTokens.remove(token);
                    accessTokens.remove(token);
                }
                call.send(200, "application/json", "{}");
                return;
            }
            default:
                call.send(404, "text/plain", "not found");
        }
    }

    private void tokens(StandInServers.Call call) throws IOException
    {
        Map<String, String> form = call.form();
        String grant = form.getOrDefault("grant_type", "");
        String nonce;
        if (grant.equals("authorization_code"))
        {
            String[] bound = codes.remove(form.getOrDefault("code", ""));
            if (bound == null || !bound[0].equals(s256(form.getOrDefault("code_verifier", ""))))
            {
                error(call, "invalid_grant", "unknown code or wrong code_verifier");
                return;
            }
            nonce = bound[1];
        }
        else if (grant.equals("refresh_token") || grant.endsWith(":grant-type:pin"))
        {
            nonce = refreshTokens.get(form.getOrDefault("refresh_token", ""));
            if (nonce == null)
            {
                error(call, "invalid_grant", "unknown refresh token");
                return;
            }
            if (grant.endsWith(":pin") && !checkPin(call, form.get("pin")))
            {
                return;
            }
        }
        else if (grant.equals("urn:ietf:params:oauth:grant-type:jwt-bearer"))
        {
            if (!isValidAccessToken(form.get("assertion")))
            {
                error(call, "invalid_grant", "assertion not valid");
                return;
            }
            nonce = "";
        }
        else
        {
            error(call, "unsupported_grant_type", grant);
            return;
        }

        String scope = form.getOrDefault("scope", "openid offline_access");
        String access = scope.replace(' ', '_') + "." + UUID.randomUUID();
        accessTokens.put(access, System.currentTimeMillis() + tokenLifetimeSeconds * 1000L);
        String refresh = UUID.randomUUID().toString();
        refreshTokens.put(refresh, nonce);

        JsonObject o = new JsonObject();
        o.addProperty("access_token", access);
        o.addProperty("token_type", "Bearer");
        o.addProperty("expires_in", tokenLifetimeSeconds);
        o.addProperty("refresh_token", refresh);
        o.addProperty("scope", scope.equals("openid") ? "userinfo" : scope); // the openid token is the userinfo endpoint's
        o.addProperty("id_token", idToken(nonce));
        call.sendJson(200, o);
    }

    private String idToken(String nonce) throws IOException
    {
        long now = System.currentTimeMillis() / 1000;
        JsonObject claims = new JsonObject();
        claims.addProperty("iss", servers.base + "/sam3");
        claims.addProperty("sub", servers.readData("user.json").getAsJsonObject().getAsJsonObject("userinfo").get("sub").getAsString());
        claims.addProperty("nonce", nonce);
        claims.addProperty("iat", now);
        claims.addProperty("auth_time", now);
        claims.addProperty("exp", now + tokenLifetimeSeconds);
        servers.tv.tdsFields().forEach((field, value) -> claims.addProperty("urn:telekom.com:" + field, value));
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String signed = b64.encodeToString("{\"alg\":\"HS256\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8));
        try
        {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(signingKey, "HmacSHA256"));
            return signed + "." + b64.encodeToString(mac.doFinal(signed.getBytes(StandardCharsets.UTF_8)));
        }
        catch (GeneralSecurityException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /**
     * False after sending the PIN error: "Invalid pin", then "Invalid pin; one more try", then
     * "Invalid pin; Account locked" with a tarpit of 600 s, during which every PIN is refused as
     * "Account locked temporarily" with the seconds left.
     */
    private synchronized boolean checkPin(StandInServers.Call call, String pin) throws IOException
    {
        long now = System.currentTimeMillis();
        JsonObject o = new JsonObject();
        o.addProperty("error", "invalid_grant");
        if (now < pinLockedUntil)
        {
            o.addProperty("error_description", "Account locked temporarily");
            o.addProperty("tarpit_seconds", Math.max(2, (pinLockedUntil - now + 999) / 1000));
        }
        else if (servers.readData("user.json").getAsJsonObject().get("pin").getAsString().equals(pin))
        {
            wrongPins = 0;
            return true;
        }
        else if (++wrongPins < 3)
        {
            o.addProperty("error_description", wrongPins == 1 ? "Invalid pin" : "Invalid pin; one more try");
            o.addProperty("tarpit_seconds", 0);
        }
        else
        {
            wrongPins = 0;
            pinLockedUntil = now + 600_000L;
            o.addProperty("error_description", "Invalid pin; Account locked");
            o.addProperty("tarpit_seconds", 600);
        }
        call.sendJson(400, o);
        return false;
    }

    private static void error(StandInServers.Call call, String error, String description) throws IOException
    {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        o.addProperty("error_description", description);
        call.sendJson(400, o);
    }

    static String s256(String verifier)
    {
        try
        {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(hash);
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
