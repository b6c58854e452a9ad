/*
 * Holds two public static, non-final int identifiers for browser action context menu sizes.
 */
package res.dimens;

public final class BrowserActionsDimens {
    public static int browser_actions_context_menu_max_width = 2131165280;
    public static int browser_actions_context_menu_min_padding = 2131165281;
}
