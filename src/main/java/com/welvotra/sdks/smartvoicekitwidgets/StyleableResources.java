/*
 * Republishes the styleable attribute arrays and indexes of two button-group views from R as
 * public constants. Each int[] is the attribute set handed to obtainStyledAttributes. Each int
 * beside it is a position in that array, not a resource id, so it is only valid with a TypedArray
 * obtained from the array of the same prefix.
 */
package com.welvotra.sdks.smartvoicekitwidgets;

/**
 * Attributes of ConfirmationButtonsGroup and FooterConfirmationButtonsGroup, as obtainStyledAttributes reads them.
 */
public final class StyleableResources {
    /**
     * Pass this to obtainStyledAttributes; the six ConfirmationButtonsGroup_ indexes below then
     * read from the TypedArray it returns.
     */
    public static final int[] ConfirmationButtonsGroup = R.styleable.ConfirmationButtonsGroup;
    public static final int ConfirmationButtonsGroup_positiveButtonText = R.styleable.ConfirmationButtonsGroup_positiveButtonText;
    public static final int ConfirmationButtonsGroup_negativeButtonText = R.styleable.ConfirmationButtonsGroup_negativeButtonText;
    public static final int ConfirmationButtonsGroup_buttonTextSize = R.styleable.ConfirmationButtonsGroup_buttonTextSize;
    public static final int ConfirmationButtonsGroup_buttonsSpacing = R.styleable.ConfirmationButtonsGroup_buttonsSpacing;
    public static final int ConfirmationButtonsGroup_positiveBackground = R.styleable.ConfirmationButtonsGroup_positiveBackground;
    public static final int ConfirmationButtonsGroup_negativeBackground = R.styleable.ConfirmationButtonsGroup_negativeBackground;
    /**
     * The footer group has its own array, so its indexes below only work with a TypedArray
     * obtained from this array, never from the one above.
     */
    public static final int[] FooterConfirmationButtonsGroup = R.styleable.FooterConfirmationButtonsGroup;
    public static final int FooterConfirmationButtonsGroup_footerPositiveButtonText = R.styleable.FooterConfirmationButtonsGroup_footerPositiveButtonText;
    public static final int FooterConfirmationButtonsGroup_footerNegativeButtonText = R.styleable.FooterConfirmationButtonsGroup_footerNegativeButtonText;
    public static final int FooterConfirmationButtonsGroup_footerButtonTextSize = R.styleable.FooterConfirmationButtonsGroup_footerButtonTextSize;
    public static final int FooterConfirmationButtonsGroup_footerButtonsSpacing = R.styleable.FooterConfirmationButtonsGroup_footerButtonsSpacing;
    public static final int FooterConfirmationButtonsGroup_footerPositiveBackground = R.styleable.FooterConfirmationButtonsGroup_footerPositiveBackground;
    public static final int FooterConfirmationButtonsGroup_footerNegativeBackground = R.styleable.FooterConfirmationButtonsGroup_footerNegativeBackground;
    /**
     * This and the next attribute exist only in the footer set and have no counterpart in
     * ConfirmationButtonsGroup.
     */
    public static final int FooterConfirmationButtonsGroup_topShadowBackground = R.styleable.FooterConfirmationButtonsGroup_topShadowBackground;
    public static final int FooterConfirmationButtonsGroup_footerBackgroundColor = R.styleable.FooterConfirmationButtonsGroup_footerBackgroundColor;
}
