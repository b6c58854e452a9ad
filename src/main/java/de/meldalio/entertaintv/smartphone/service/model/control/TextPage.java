/*
 * Models a titled text page made of paragraphs and renders them into one styled CharSequence. Each
 * paragraph carries a localization key, top and bottom insets, a color key and a font name.
 * getDataContent resolves each key through LocalizedText, then attaches a text appearance derived
 * from the font and a foreground color derived from the color key. Rendering and inset conversion
 * read the context from SessionApplication, so they need that context to be available.
 */
package de.meldalio.entertaintv.smartphone.service.model.control;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.util.TypedValue;

import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;

import app.resources.ColorIds;
import app.resources.StyleIds;

import app.core3.SessionApplication;

import java.io.Serializable;
import java.util.List;

import jsonpath.JsonPaths;

public class TextPage implements Serializable
{
    private static final long serialVersionUID = -5977294081177434583L;

    public static class Paragraph implements Serializable
    {
        private String displayString;

        /**
         * Read from the nested insets/top path, and the field below from insets/bottom, not from
         * top-level keys.
         */
        @JsonPaths.Path("insets/top")
        private int topInset;

        @JsonPaths.Path("insets/bottom")
        private int bottomInset;

        private String displayColor;
        private String displayFont;

        public int getBottomInset()
        {
            return iosPixelsToPixels(bottomInset);
        }

        public String getDisplayString()
        {
            return displayString;
        }

        public int getTextColor()
        {
            Context context = SessionApplication.getAppContext();
            // A null displayColor is switched as an empty key, since a switch on null throws. Unknown keys use
            // primaryText, and "transparentText%" must match including the percent sign.
            switch(displayColor == null ? "" : displayColor)
            {
                case "link": return context.getColor(ColorIds.accentBlue);
                case "text": return context.getColor(ColorIds.primaryText);
                case "transparentText%": return context.getColor(ColorIds.primaryTextSecondary);
                case "grey1": return context.getColor(ColorIds.primaryTextSecondary);
                case "metadata": return context.getColor(ColorIds.primaryTextSecondary);
                case "grey2": return context.getColor(ColorIds.primaryTextDisabled);
                case "labels": return context.getColor(ColorIds.primaryTextDisabled);
                default: return context.getColor(ColorIds.primaryText);
            }
        }

        /**
         * Capitalizes displayFont in place, so "body2" becomes "Body2", then looks up the style
         * named TextStyle.DTag.Body2. An unknown name makes getIdentifier return 0, which is
         * passed on as is. Only a thrown exception, as for a null or empty name, yields Body1.
         */
        public int getTextStyle()
        {
            try
            {
                displayFont = displayFont.substring(0, 1).toUpperCase() + displayFont.substring(1);
                Context context = SessionApplication.getAppContext();
                return context.getResources().getIdentifier("TextStyle.DTag." + displayFont, "style", context.getPackageName());
            }
            catch(Exception e)
            {
                return StyleIds.TextStyle_DTag_Body1;
            }
        }

        public int getTopInset()
        {
            return iosPixelsToPixels(topInset);
        }
    }

    private String title;

    private List<Paragraph> data;

    /**
     * Scales the value by 0.75, treats the result as dp and converts it to pixels, truncating. For
     * example, 20 becomes 15 dp, which is 30 px at a display density of 2.0.
     */
    private static int iosPixelsToPixels(int iosPixels)
    {
        return (int) TypedValue.applyDimension(
                                                TypedValue.COMPLEX_UNIT_DIP,
                                                iosPixels * 0.75f,
                                                SessionApplication.getAppContext().getResources().getDisplayMetrics());
    }

    public List<Paragraph> getData()
    {
        return data;
    }

    public CharSequence getDataContent()
    {
        // When data counts as empty, the result is an empty string instead of a builder.
        if(AppUtils.isEmptyCollection(data))
        {
            return "";
        }

        SpannableStringBuilder sp = new SpannableStringBuilder();

        for(Paragraph p : data)
        {
            String text = LocalizedText.getTextByKey(p.getDisplayString());

            sp.append(text,
              new TextAppearanceSpan(SessionApplication.getAppContext(), p.getTextStyle()),
              Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The range covers only the text just appended, so this span must be set before the
            // newline is added. Every paragraph, the last one included, ends with a newline.
            sp.setSpan(new ForegroundColorSpan(p.getTextColor()),
              sp.length() - text.length(),
              sp.length(),
              Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            sp.append("\n");
        }

        return sp;
    }

    public String getTitle()
    {
        return title;
    }
}
