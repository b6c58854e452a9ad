/*
 * Marker type shared by this package's providers; it declares no methods.
 */
package app.di2;

public interface SealedProvider<T> extends javax.inject.Provider<T> {
}
