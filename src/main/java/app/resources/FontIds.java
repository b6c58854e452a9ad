/*
 * Maps font names to integer identifiers, held in public static non-final int fields that other
 * code reads by name and that can be reassigned at run time.
 */
package app.resources;

/** Application font resource ID's. */
public final class FontIds {
	/**
	 * The ultra entry is declared first but holds the second-highest value (2131296261); the
	 * entries run from 2131296257 to 2131296262 with none repeated.
	 */
	public static int	teleneo_ultra			= 2131296261;

	public static int	teleneo_bold			= 2131296257;
	public static int	teleneo_medium			= 2131296258;
	public static int	teleneo_regular			= 2131296259;
	public static int	teleneo_regularitalic	= 2131296260;
	public static int	teleneoscreen			= 2131296262;
}
