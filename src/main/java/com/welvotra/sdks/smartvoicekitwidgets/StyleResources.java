package com.welvotra.sdks.smartvoicekitwidgets;

/**
 * Styles of the two ConfirmationButtonsGroup buttons.
 */
public final class StyleResources {
    public static final int Button_Empty = R.style.Button_Empty;
    public static final int Button_Full = R.style.Button_Full;
}
