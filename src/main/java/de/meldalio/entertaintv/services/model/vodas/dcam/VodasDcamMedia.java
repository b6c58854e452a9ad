/*
 * Turns a player media XML string into a media object. The attributes of a media element give
 * source, id and clip start, and each param element's name and value goes to a parameter set
 * created on first use. Parsing is forgiving: empty input gives null, and an error midway is
 * logged while the partly filled object is still returned. Callers therefore check isValid, which
 * needs the parameter set to exist and be complete.
 */
package de.meldalio.entertaintv.services.model.vodas.dcam;

import android.text.TextUtils;
import android.util.Xml;

import logging.Logger;

import app.core3.IoUtils;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;

import org.xmlpull.v1.XmlPullParser;

public class VodasDcamMedia implements Serializable {

    private String source;

    private String mediaId;

    private String clipBegin;

    private VodasDcamParameter parameter;

    /**
     * Element names are matched without regard to case and nesting is ignored. If several media
     * elements appear, the last one's attributes overwrite the earlier ones.
     */
    public static VodasDcamMedia parseXmlPlayerMedia(final String string) {
        if (TextUtils.isEmpty(string)) {
            return null;
        }

        VodasDcamMedia media = new VodasDcamMedia();

        XmlPullParser parser = Xml.newPullParser();
        ByteArrayInputStream inputStream = null;

        try {
            inputStream = new ByteArrayInputStream(string.getBytes(StandardCharsets.UTF_8));
            // A null encoding leaves encoding detection to the parser; the bytes were produced as
            // UTF-8 just above.
            parser.setInput(inputStream, null);
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        final String name = parser.getName();
                        if ("media".equalsIgnoreCase(name)) {
                            // getAttributeValue gives null for an absent attribute, so a missing
                            // src, id or clipBegin leaves that field null. Attribute names must
                            // match exactly.
                            media.setSource(parser.getAttributeValue(null, "src"));
                            media.setMediaId(parser.getAttributeValue(null, "id"));
                            media.setClipBegin(parser.getAttributeValue(null, "clipBegin"));
                        } else if ("param".equalsIgnoreCase(name)) {
                            // Names the parameter set does not know are ignored there. A null name
                            // or a non-numeric interval throws inside it, and the catch below
                            // stops parsing at that point.
                            media.addParameter(parser.getAttributeValue(null, "name"),
                                    parser.getAttributeValue(null, "value"));
                        }
                        break;
                }

                eventType = parser.next();
            }
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            IoUtils.closeQuietly(inputStream);
        }

        return media;
    }

    /**
     * Creates the parameter set on first use, so getParameter returns null until at least one
     * param has been added.
     */
    public void addParameter(String name, String value) {
        if (parameter == null) {
            parameter = new VodasDcamParameter();
        }

        parameter.setParameter(name, value);
    }

    public String getClipBegin() {
        return clipBegin;
    }

    public String getMediaId() {
        return mediaId;
    }

    public VodasDcamParameter getParameter() {
        return parameter;
    }

    public String getSource() {
        return source;
    }

    /**
     * False when no param was read, or when the parameter set is missing a required value.
     */
    public boolean isValid() {
        return parameter != null && parameter.isValid();
    }

    public void setClipBegin(String clipBegin) {
        this.clipBegin = clipBegin;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public void setSource(String source) {
        this.source = source;
    }

}
