/*
 * Menu resource ids, held in public non-final int fields that are read at run time. The values
 * rise by one in declaration order, with the single gap noted at player.
 */
package app.resources;

public final class MenuIds {
    public static int cast=2131623936;
    public static int delete=2131623937;
    public static int details=2131623938;
    public static int epg=2131623939;
    public static int epg_vod_only=2131623940;
    public static int grid=2131623941;
    /**
     * grid is 2131623941 and player is 2131623943, so 2131623942 is left unassigned here.
     */
    public static int player=2131623943;
    public static int search=2131623944;
    public static int settings=2131623945;
    public static int side_panel_cast=2131623946;
    public static int simple_close=2131623947;
    public static int text_result_test=2131623948;
}
