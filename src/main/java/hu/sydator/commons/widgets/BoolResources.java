/*
 * Holds integer identifiers of boolean resources in mutable static fields; the indicator reads the
 * snap default from here.
 */
package hu.sydator.commons.widgets;

public final class BoolResources {

    public static int abc_action_bar_embed_tabs = 2131034112;
    public static int abc_config_actionMenuItemAllCaps = 2131034113;
    public static int default_circle_indicator_snap = 2131034116;
    public static int isTablet = 2131034117;
    public static int mtrl_btn_textappearance_all_caps = 2131034137;

}
