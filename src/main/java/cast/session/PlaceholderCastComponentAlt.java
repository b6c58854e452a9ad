/*
 * Another empty final class implementing P_2, with no members of its own.
 */
package cast.session;

public final class PlaceholderCastComponentAlt implements com.google.android.gms.internal.cast.P_2 {

}
