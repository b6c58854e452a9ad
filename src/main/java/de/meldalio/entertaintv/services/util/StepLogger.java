package de.meldalio.entertaintv.services.util;

import android.os.SystemClock;

import logging.Logger;

import java.util.concurrent.TimeUnit;

/**
 * Logs the time taken by the steps of a task: each step prints the milliseconds since the last
 * step and since the start. Logging can be turned off for all loggers with setEnabled(false).
 */
public class StepLogger {

	public interface OnStepLoggedListener {
		void onStepLogged(String step, String time);
	}

	private static boolean enabled = true;

	private final String tag;
	private final boolean log;
	private String prefix = "";
	private OnStepLoggedListener listener;
	private long start;
	private long last;
	private long stopped = -1;

	private StepLogger(String tag, boolean log) {
		this.tag = tag;
		this.log = log;
	}

	public static void setEnabled(boolean enabled) {
		StepLogger.enabled = enabled;
	}

	public static StepLogger createStarted(String tag) {
		return createStarted(tag, true);
	}

	/**
	 * @param log whether the steps are written to the log
	 */
	public static StepLogger createStarted(String tag, boolean log) {
		StepLogger logger = new StepLogger(tag, log);
		logger.start = logger.last = SystemClock.elapsedRealtime();
		return logger;
	}

	/**
	 * Text put before each step; null means none.
	 */
	public StepLogger setPrefix(String prefix) {
		this.prefix = prefix == null ? "" : prefix;
		return this;
	}

	/**
	 * Receives each step with its timing text, whether or not it is logged.
	 */
	public StepLogger setListener(OnStepLoggedListener listener) {
		this.listener = listener;
		return this;
	}

	public void step() {
		step("");
	}

	public void step(String name) {
		long now = SystemClock.elapsedRealtime();
		String time = "+" + (now - last) + " ms (" + (now - start) + " ms)";
		if (enabled && log) {
			Logger.debug(tag, prefix + name + " " + time);
		}
		if (listener != null) {
			listener.onStepLogged(prefix + name, time);
		}
		last = now;
	}

	public void lastStep() {
		lastStep("");
	}

	/**
	 * Logs the step and stops the logger.
	 */
	public void lastStep(String name) {
		step(name);
		stop();
	}

	public void stop() {
		if (stopped < 0) {
			stopped = SystemClock.elapsedRealtime();
		}
	}

	/**
	 * Time from the start to the stop, or to now while running.
	 */
	public long getElapsed(TimeUnit unit) {
		long end = stopped < 0 ? SystemClock.elapsedRealtime() : stopped;
		return unit.convert(end - start, TimeUnit.MILLISECONDS);
	}
}
