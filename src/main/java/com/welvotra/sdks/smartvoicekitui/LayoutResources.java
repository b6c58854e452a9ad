package com.welvotra.sdks.smartvoicekitui;

/**
 * Layouts of the voice kit screens.
 */
public final class LayoutResources {
    public static final int fragment_feedback = R.layout.fragment_feedback;
}
