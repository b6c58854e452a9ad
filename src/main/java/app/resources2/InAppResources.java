/*
 * Integer identifiers for in-app message controls: close, fullscreen, minimise, mute, pause, play
 * and unmute, as public static fields.
 */
package app.resources2;

public final class InAppResources {
    public static int moengage_inapp_close = 2131_2314_67;
	
    public static int moengage_inapp_fullscreen = 2131_2314_68;
	
    public static int moengage_inapp_minimise = 2131_2314_69;
	
    public static int moengage_inapp_mute = 2131_2314_70;
	
    public static int moengage_inapp_pause = 2131_2314_71;
	
    public static int moengage_inapp_play = 2131_2314_72;
	
    public static int moengage_inapp_unmute = 2131_2314_73;
}
