package com.welvotra.sdks.smartvoicekitui;

/**
 * Strings of the voice kit screens.
 */
public final class StringResources {
    public static final int feedback_sent_error = R.string.feedback_sent_error;
}
