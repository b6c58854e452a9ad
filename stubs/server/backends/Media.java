package backends;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the streaming CDN (stubs/, not the product's code): every path under /media/ that
 * ends in index.mpd is a small static DASH stream of 10 seconds, one text track whose single
 * segment is subs.vtt beside it, so media3 loads, prepares and plays it on loopback without a
 * decoder; subs.vtt is that segment. It also names two audio languages (de, en) and two video
 * qualities (360p, 720p), whose segments (*.mp4) are plain generated ones without samples: a
 * device's decoders would be needed to play them, and media3 leaves them unselected where none are. Byte ranges are honoured, as the download engine resumes with
 * them. A path holding "refused" answers 403, as a CDN that refuses the stream.
 * Mounted by the stand-in servers at /media/: {@code Media.handle(exchange)}.
 */
public final class Media
{
    static final String MANIFEST = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" type=\"static\" minBufferTime=\"PT1S\""
            + " mediaPresentationDuration=\"PT10S\" profiles=\"urn:mpeg:dash:profile:isoff-on-demand:2011\">\n"
            + "  <Period id=\"0\" duration=\"PT10S\">\n"
            + "    <AdaptationSet id=\"0\" contentType=\"text\" mimeType=\"text/vtt\" lang=\"de\">\n"
            + "      <Representation id=\"subs\" bandwidth=\"256\">\n"
            + "        <BaseURL>subs.vtt</BaseURL>\n"
            + "      </Representation>\n"
            + "    </AdaptationSet>\n"
            + "    <AdaptationSet id=\"1\" contentType=\"audio\" mimeType=\"audio/mp4\" codecs=\"mp4a.40.2\" lang=\"de\"><SegmentTemplate timescale=\"1\" duration=\"10\" initialization=\"$RepresentationID$-init.mp4\" media=\"$RepresentationID$-$Number$.mp4\"/>\n"
            + "      <Representation id=\"audio-de\" bandwidth=\"64000\" audioSamplingRate=\"48000\"/>\n"
            + "    </AdaptationSet>\n"
            + "    <AdaptationSet id=\"2\" contentType=\"audio\" mimeType=\"audio/mp4\" codecs=\"mp4a.40.2\" lang=\"en\"><SegmentTemplate timescale=\"1\" duration=\"10\" initialization=\"$RepresentationID$-init.mp4\" media=\"$RepresentationID$-$Number$.mp4\"/>\n"
            + "      <Representation id=\"audio-en\" bandwidth=\"64000\" audioSamplingRate=\"48000\"/>\n"
            + "    </AdaptationSet>\n"
            + "    <AdaptationSet id=\"3\" contentType=\"video\" mimeType=\"video/mp4\" codecs=\"avc1.42c01e\"><SegmentTemplate timescale=\"1\" duration=\"10\" initialization=\"$RepresentationID$-init.mp4\" media=\"$RepresentationID$-$Number$.mp4\"/>\n"
            + "      <Representation id=\"video-360\" bandwidth=\"400000\" width=\"640\" height=\"360\"/>\n"
            + "      <Representation id=\"video-720\" bandwidth=\"1500000\" width=\"1280\" height=\"720\"/>\n"
            + "    </AdaptationSet>\n"
            + "  </Period>\n"
            + "</MPD>\n";

    static final String SUBTITLES = "WEBVTT\n\n"
            + "00:00:00.000 --> 00:00:05.000\nStand-in stream\n\n"
            + "00:00:05.000 --> 00:00:10.000\nEnd of the stand-in stream\n";

    private Media()
    {
    }

    public static void handle(HttpExchange ex) throws IOException
    {
        String path = ex.getRequestURI().getPath();
        if (path.contains("refused"))
        {
            send(ex, 403, "text/plain", "stream refused".getBytes(StandardCharsets.UTF_8));
        }
        else if (path.endsWith(".mpd"))
        {
            send(ex, 200, "application/dash+xml", MANIFEST.getBytes(StandardCharsets.UTF_8));
        }
        else if (path.endsWith(".vtt"))
        {
            send(ex, 200, "text/vtt", SUBTITLES.getBytes(StandardCharsets.UTF_8));
        }
        else if (path.endsWith(".mp4"))
        {
            // a plain generated segment: an ISO file type box and no samples
            send(ex, 200, "video/mp4", new byte[]{0, 0, 0, 16, 'f', 't', 'y', 'p', 'i', 's', 'o', '6', 0, 0, 0, 0});
        }
        else
        {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Sends the body, or the part a "bytes=from-" Range header asks for (206). */
    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException
    {
        int from = 0;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (status == 200 && range != null && range.matches("bytes=\\d+-\\d*"))
        {
            from = Math.min(Integer.parseInt(range.substring(6, range.indexOf('-'))), body.length);
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
            status = 206;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : body.length - from);
        if (!head)
        {
            try (OutputStream out = ex.getResponseBody())
            {
                out.write(body, from, body.length - from);
            }
        }
        ex.close();
    }
}
