/*
 * Adds broadcast timing and a channel to an asset. Start and end arrive as UTC timestamp strings;
 * each is parsed into epoch milliseconds the first time it is requested and then cached. When the
 * asset has no image of its own, images fall back to the channel logo with the channel aspect.
 */
package de.meldalio.entertaintv.services.model.vodas.asset;

import android.text.TextUtils;
import android.util.Pair;

import logging.Logger;

import de.meldalio.entertaintv.services.model.LiveItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import jsonpath.JsonPaths;

public class VodasBroadcast extends VodasAsset implements LiveItem {
    private static final long serialVersionUID = -748885372634504335L;
    /**
     * All instances share one parser. SimpleDateFormat is not thread-safe, so getDate is
     * synchronized. The pattern treats 'Z' as a literal, not as a zone, which is why the static
     * block sets the UTC zone.
     */
    private static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.GERMANY);

    protected String start;
    protected String end;
    protected String channelId;

    @JsonPaths.Path("channelLogo/href")
    protected String channelLogo;

    private long startMillis;
    private long endMillis;

    static {
        DATE_TIME_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Logs and returns 0 for a null or unparseable string, so 0 stands for both a failed parse and
     * an absent value.
     */
    private static synchronized long getDate(String date) {
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(DATE_TIME_FORMAT.parse(date));
            return c.getTimeInMillis();
        } catch (ParseException | NullPointerException e) {
            Logger.error(e);
        }

        return 0;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChannelLogo() {
        return channelLogo;
    }

    public String getEnd() {
        return end;
    }

    @Override
    public long getEndMillis() {
        // 0 means "not parsed yet". A failed parse leaves the field at 0, so every later call
        // parses again.
        if (endMillis == 0) {
            endMillis = getDate(this.end);
        }

        return endMillis;
    }

    @Override
    public Pair<String, Float> getFirstImage() {
        Pair<String, Float> pair = super.getFirstImage();
        if (TextUtils.isEmpty(pair.first)) {
            return Pair.create(channelLogo, ASPECT_CHANNEL);
        }
        return pair;
    }

    /**
     * Follows getFirstImage: with no asset image but a channel logo, the result is 2.1.
     */
    @Override
    public float getImageAspect() {
        Pair<String, Float> firstImage = getFirstImage();
        if (firstImage != null) {
            return firstImage.second;
        }
        return ASPECT_IMAGE;
    }

    @Override
    public String getImageUrl() {
        Pair<String, Float> firstImage = getFirstImage();
        if (firstImage != null) {
            return firstImage.first;
        }
        return "";
    }

    public String getStart() {
        return start;
    }

    @Override
    public long getStartMillis() {
        if (startMillis == 0) {
            startMillis = getDate(this.start);
        }

        return startMillis;
    }
}
