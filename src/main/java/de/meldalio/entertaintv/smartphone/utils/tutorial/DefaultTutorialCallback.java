/*
 * Supplies empty implementations of the three abstract tutorial callbacks, so a listener passed to
 * TutorialManager can override only the events it needs.
 */
package de.meldalio.entertaintv.smartphone.utils.tutorial;

import android.view.View;

import de.meldalio.entertaintv.smartphone.model.tutorial.TutorialPage;

public class DefaultTutorialCallback implements TutorialManager.TutorialCallback
{
    @Override
    public void onTutorialShowed(TutorialPage page)
    {
    }

    @Override
    public void onTutorialFinished()
    {
    }

    @Override
    public void onTutorialPageCompleted(TutorialPage page, View viewPartByTheMethod)
    {
    }
}
