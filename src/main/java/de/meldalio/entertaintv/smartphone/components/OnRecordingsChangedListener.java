/*
 * Single no-argument callback, onRecordingsChanged, that implementers receive when notified.
 */
package de.meldalio.entertaintv.smartphone.components;

public interface OnRecordingsChangedListener {
    void onRecordingsChanged();
}
