/*
 * PlayerCallback whose pass and fail do nothing, for callers that must pass a callback but need no
 * reaction.
 */
package de.meldalio.entertaintv.smartphone.utils;

import app.callback.PlayerCallback;

public class NoOpCallback implements PlayerCallback
{
    public NoOpCallback()
    {
    }

    @Override
    public void pass()
    {
    }

    @Override
    public void fail(Object o)
    {
    }
}
