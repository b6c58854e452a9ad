/*
 * Holds five int ids in public static non-final fields, consecutive from 2130903043 to 2130903047.
 */
package app.resources;

public final class RawResourceIds {
    public static int licence_cast_names = 2130903043;
    public static int licence_cast_source = 2130903044;
    public static int licence_names = 2130903045;
    public static int licence_source = 2130903046;
    public static int remote_circle_button_sizes = 2130903047;
}
