/*
 * Integer identifiers for fade, flip and slide animation resources, one public static field per
 * animation, each with an in and an out variant.
 */
package app.resources2;

public final class AnimationResources {
    public static int fade_in = 2130_7720_02;
	
    public static int fade_out = 2130_7720_03;
	
    public static int flip_in = 2130_7720_04;
	
    public static int flip_out = 2130_7720_05;
	
    public static int slide_down_in = 2130_7720_14;
	
    public static int slide_down_out = 2130_7720_15;
	
    public static int slide_left_in = 2130_7720_16;
	
    public static int slide_left_out = 2130_7720_17;
	
    public static int slide_right_in = 2130_7720_18;
	
    public static int slide_right_out = 2130_7720_19;
	
    public static int slide_up_in = 2130_7720_20;
	
    public static int slide_up_out = 2130_7720_21;
}
