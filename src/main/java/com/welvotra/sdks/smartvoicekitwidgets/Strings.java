/*
 * Republishes two string resource ids from the module's R as public constants of this class.
 */
package com.welvotra.sdks.smartvoicekitwidgets;

/**
 * Strings of the voice kit widgets.
 */
public final class Strings {
    public static final int gdpr_agreements_more_text_collapsed = R.string.gdpr_agreements_more_text_collapsed;
    public static final int gdpr_agreements_more_text_expanded = R.string.gdpr_agreements_more_text_expanded;
}
