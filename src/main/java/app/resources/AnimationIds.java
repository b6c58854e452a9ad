/*
 * Holds thirteen int ids in public static non-final fields that any code may reassign. The values
 * rise in declaration order in short consecutive runs, for example 2130771980 to 2130771983 for
 * the four activity_ fields.
 */
package app.resources;

public final class AnimationIds {
    public static int activity_close_enter = 2130771980;
    public static int activity_close_exit = 2130771981;
    public static int activity_open_enter = 2130771982;
    public static int activity_open_exit = 2130771983;
    public static int fab_close = 2130772000;
    public static int fab_open = 2130772001;
    public static int fade_in = 2130772002;
    public static int fade_out = 2130772003;
    public static int menu_left_in = 2130772007;
    public static int menu_left_out = 2130772008;
    public static int menu_right_in = 2130772009;
    public static int menu_right_out = 2130772010;
    public static int snack_bar_up = 2130772022;
}
