/*
 * Sends heartbeats on fixed-length periods whose length is the reporter's heartbeat interval,
 * converted from seconds to milliseconds. Two timers run side by side. periodHandler fires
 * periodTask at each period end to compute the new period, reset the login statistics and move
 * lastHeartBeatTime to the period start. The inherited repeating task sends a heartbeat and aims
 * its next run at the end of the current period. start must run first, because period stays null
 * until then. stop sends a final heartbeat, while onLoggedOut stops silently.
 */
package de.meldalio.entertaintv.smartphone.service.implementation;

import app.services.SessionService;

import time.Clock;

import scheduling.Period;

import cast.CastUtils;

import logging.Logger;

import android.os.Handler;

import de.meldalio.entertaintv.services.RepeatingTask;
import de.meldalio.entertaintv.services.util.Time;
import de.meldalio.entertaintv.services.util.Utils;
import de.meldalio.entertaintv.smartphone.utils.Settings;

import java.util.concurrent.TimeUnit;

public class HeartBeatScheduler extends RepeatingTask implements app.services.SessionStore
{
    private static final String TAG = "x";

    /**
     * new Handler() binds to the looper of the thread that constructs this object, so both the
     * period updates and the heartbeats run on that thread.
     */
    private Handler periodHandler = new Handler();

    private SessionService context;
    private Period period; // Time period share the same last heartbeat time
    /**
     * Start of the current period, sent with each heartbeat; it is 0 until start or the first
     * period update.
     */
    private long lastHeartBeatTime;
    private long periodMillis;

    /**
     * Re-arms itself at the end, so it runs once per period until its callbacks are removed.
     */
    private final Runnable periodTask = () ->
    {
        period = Period.of(periodMillis);
        Logger.debug(TAG, "New period: " + period);
        refreshHeartBeatTime();
        schedulePeriodUpdate();
    };

    public HeartBeatScheduler(SessionService context)
    {
        // The interval is in seconds: for example 300 becomes 300000 ms, used both as the first
        // repeat delay and as the period length.
        super(TimeUnit.SECONDS.toMillis(context.getHeartbeatReporter().getHeartBeatInterval()));
        this.context = context;
        periodMillis = TimeUnit.SECONDS.toMillis(context.getHeartbeatReporter().getHeartBeatInterval());
        Logger.info(TAG, "HeartBeatInterval: " + context.getHeartbeatReporter().getHeartBeatInterval());
    }

    private void refreshHeartBeatTime()
    {
        context.getHeartbeatReporter().getLoginStats().refresh();
        lastHeartBeatTime = period.getStart();
    }

    private void schedulePeriodUpdate()
    {
        // Schedule time period update to next period
        Logger.debug(TAG, "Scheduled period update after " + period);
        periodHandler.removeCallbacks(periodTask);
        // The delay is the time left in the period: a period ending 1000 ms from now posts the
        // update 1000 ms ahead.
        periodHandler.postDelayed(periodTask, period.getEnd() - Clock.getInstance().now());
    }

    @Override
    public void tick()
    {
        context.getHeartbeatReporter().async().sendHeartBeatAsync(
                Settings.nextSqmSequenceNumber(),
                lastHeartBeatTime,
                CastUtils.buildCastConnectionInfo().getPayload(), null, null);

        // Schedule task again
        repeatTime = Period.of(periodMillis).getEnd() - Clock.getInstance().now();
        // Removing before posting keeps only one pending run, and the delay lines the next tick up
        // with the period end rather than a fixed interval.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, repeatTime);
        Logger.info(TAG, "tick() - Next call will be in " + Time.fromMillis(repeatTime).toStringWithMillis());
    }

    @Override
    protected void call(boolean restart)
    {
        // Sends synchronously and then only updates repeatTime to the time remaining in the
        // current period; it posts nothing itself.
        context.getHeartbeatReporter().sendHeartBeat(
                Settings.nextSqmSequenceNumber(),
                lastHeartBeatTime,
                CastUtils.buildCastConnectionInfo().getPayload());

        // Schedule task again
        repeatTime = Period.of(periodMillis).getEnd() - Clock.getInstance().now();
        Logger.info(TAG, "call() - Next call will be in " + Time.fromMillis(repeatTime).toStringWithMillis());
    }

    @Override
    public void start()
    {
        // period must be set before schedulePeriodUpdate, which reads its end time.
        period = Period.of(periodMillis);
        repeatTime = period.getEnd() - Clock.getInstance().now();
        Logger.debug(TAG, "Started with period: " + period);

        // Set start time to the beginning of period if not set
        if (lastHeartBeatTime == 0) lastHeartBeatTime = period.getStart();

        schedulePeriodUpdate();
        Logger.info(TAG, "start() - time: " + Utils.getTimestampInSafiDateTimeString(lastHeartBeatTime));
        Logger.info(TAG, "HeartBeatInterval: " + repeatTime);
        // The base class starts only after repeatTime has been set to the remaining period time.
        super.start();
    }

    @Override
    public void stop()
    {
        Logger.info(TAG, "stop()");
        // A final heartbeat goes out asynchronously before both timers are stopped.
        context.getHeartbeatReporter().async().sendHeartBeatAsync(Settings.nextSqmSequenceNumber(), lastHeartBeatTime, CastUtils.buildCastConnectionInfo().getPayload(), null, null);
        periodHandler.removeCallbacks(periodTask);
        super.stop();
    }

    /**
     * Clears the figures of the current heartbeat period: the login counts begin again from zero.
     */
    @Override
    public void clear()
    {
        context.getHeartbeatReporter().getLoginStats().refresh();
    }

    /**
     * A logged-out user sends no heartbeats.
     */
    @Override
    public void onLoggedOut()
    {
        // Unlike stop, no final heartbeat is sent; lastHeartBeatTime is kept, so a later start
        // reuses it unless it is still 0.
        periodHandler.removeCallbacks(periodTask);
        super.stop();
    }
}
