/*
 * Contract for a view that can show and hide a progress indicator.
 */
package de.meldalio.entertaintv.smartphone.utils;

public interface ProgressView {

    void showProgress();

    void hideProgress();

}
