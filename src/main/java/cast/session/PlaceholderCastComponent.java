/*
 * An empty final class implementing P_2; it declares no members.
 */
package cast.session;

public final class PlaceholderCastComponent implements com.google.android.gms.internal.cast.P_2 {

}
