package encoding;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Encodes query parameter values for URLs (UTF-8, spaces as %20). One shared instance.
 */
public class UrlEncoderProvider
{
    private static final UrlEncoderProvider INSTANCE = new UrlEncoderProvider();

    public static UrlEncoderProvider getInstance()
    {
        return INSTANCE;
    }

    public String encode(String raw)
    {
        return URLEncoder.encode(raw, StandardCharsets.UTF_8).replace("+", "%20");
    }
}
