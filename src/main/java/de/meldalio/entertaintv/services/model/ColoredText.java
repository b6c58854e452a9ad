package de.meldalio.entertaintv.services.model;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import logging.Logger;

import java.io.Serializable;
import java.util.List;

/**
 * Base abstract class (Parent model) for (Text, foreground Color) data type.
 */
public abstract class ColoredText implements Serializable {

    /**
     * Serial Version UID for serialization compatibility.
     */
    private static final long serialVersionUID = 618735978007609536L;

    /**
     * A member that keeps the String representation of a color, e.g. "#000000"
     */
    protected String color;

    /**
     * @return the original text
     */
    public abstract String getText();

    /**
     * Joins the non-empty texts, each in its own foreground color, separated by single spaces.
     * data must not be null.
     */
    public static CharSequence getFormattedText(List<? extends ColoredText> data, boolean uppercase) {
        SpannableStringBuilder builder = new SpannableStringBuilder("");
        int size = data.size();

        for (int i = 0; i < size; i++) {
            ColoredText coloredText = data.get(i);
            String text = coloredText.getText();

            // Empty or null texts are skipped entirely and get no separator.
            if (!TextUtils.isEmpty(text)) {
                if (uppercase) {
                    text = text.toUpperCase();
                }
                // An unparseable color gives 0, which draws the text fully transparent.
                Object span = new ForegroundColorSpan(coloredText.getColorInt());
                if (builder.length() > 0) {
                    builder.append(" ");
                }
                builder.append(text, span, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

        }

        return builder;
    }

    /**
     * Parses a string color representation to int value.
     *
     * @return the parsed int color, or 0 if the color can't be parsed.
     */
    public int getColorInt() {
        int result = 0;
        try {
            // Color.parseColor throws IllegalArgumentException for bad input, e.g. "#zzzzzz". That
            // exception is caught here, so this method returns 0 instead.
            result = parseColor(color);
        } catch (IllegalArgumentException e) {
            Logger.e(e);
        }
        return result;
    }

    /**
     * Parses a hex color, with or without a leading '#', given either in the short
     * "RGB" / "ARGB" form or in the full "RRGGBB" / "AARRGGBB" form.
     * Returns 0 for an empty string or an unsupported length.
     */
    public static int parseColor(String color) {
        if (TextUtils.isEmpty(color)) {
            return 0;
        } else {
            int length = color.length();
            if (color.charAt(0) == '#') {
                // Lengths include the '#'. So 4 and 5 are the short RGB/ARGB forms, and 7 and 9
                // the full forms.
                if (length != 4 && length != 5) {
                    if (length != 7 && length != 9) {
                        return 0;
                    } else {
                        return Color.parseColor(color);
                    }
                } else {
                    // expand the short form by doubling each digit
                    StringBuilder builder = new StringBuilder("#");
                    // For example "#f80" becomes "#ff8800", and "#8f80" becomes "#88ff8800".
                    for (int i = 1; i < length; i++) {
                        builder.append(repeat(color.charAt(i)));
                    }
                    return Color.parseColor(builder.toString());
                }
            } else {
                // A missing '#' is added and the string parsed again, so "ff8800" is read like
                // "#ff8800".
                return parseColor("#" + color);
            }
        }
    }

    private static String repeat(char c) {
        return String.valueOf(c) + c;
    }

}
