package http;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the Accedo One SDK's HTTP response (stubs/lib; see content.JsonLoader): the body
 * of an answer and when it came, handed to a parser. Called members only.
 */
public class Response
{
    public interface Parser<I, O, E extends Exception>
    {
        O parse(I input) throws E;
    }

    private final byte[] bytes;
    private final long timestamp;

    public Response(byte[] bytes, long timestamp)
    {
        this.bytes = bytes;
        this.timestamp = timestamp;
    }

    public byte[] getBytes()
    {
        return bytes;
    }

    public String getText()
    {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * The server's Date header in epoch milliseconds; the local time when it sends none.
     */
    public long getTimestamp()
    {
        return timestamp;
    }
}
