/*
 * Turns error text that matches the MtvSimpleError pattern into a shortened message with a
 * localized "more info" link. Tapping the link inside a TextView puts the full original text back.
 * Text that does not match is wrapped unchanged.
 */
package de.meldalio.entertaintv.smartphone.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import app.resources.StringResources;

import de.meldalio.entertaintv.smartphone.service.model.MtvSimpleError;

import java.util.regex.Matcher;

public class ErrorTextFormatter {

    public static SpannableString fromCharSequence(CharSequence originalText) {
        return createExpandableText(originalText.toString());
    }

    public static SpannableString createExpandableText(String originalText) {
        if (matchesErrorPattern(originalText)) {
            // Keeps everything before the first "(". Example: "Playback failed (code 42)" becomes
            // "Playback failed ". Text without "(" is kept whole.
            String errorMsg = originalText.split("\\(")[0];
            String moreInfo = LocalizedText.getResourceText(StringResources.details_section_more_info);

            SpannableString spannableString = new SpannableString(errorMsg + moreInfo);

            // The span covers only the appended more-info part, and its underline is switched off.
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Clicks from views that are not TextViews do nothing.
                    if (widget instanceof TextView) {
                        ((TextView) widget).setText(originalText);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                }
            }, errorMsg.length(), errorMsg.length() + moreInfo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableString;
        }

        return new SpannableString(originalText);
    }


    public static boolean hasErrorPattern(CharSequence text) {
        return matchesErrorPattern(text.toString());
    }

    public static boolean matchesErrorPattern(String text) {
        Matcher matcher = MtvSimpleError.getCompiledPattern().matcher(text);
        // Uses find, so the pattern may match anywhere in the text, not only the whole string.
        return matcher.find();
    }
}
