package de.meldalio.entertaintv.services.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * StepLoggers of several tasks that run side by side, each under the set's tag and its task name.
 */
public class StepLoggerSet {

	private final String tag;
	private String prefix = "";
	private final Map<String, StepLogger> tasks = new LinkedHashMap<>();

	public StepLoggerSet(String tag) {
		this.tag = tag;
	}

	public StepLoggerSet setPrefix(String prefix) {
		this.prefix = prefix == null ? "" : prefix;
		return this;
	}

	public synchronized void startTask(String task, boolean log) {
		tasks.put(task, StepLogger.createStarted(tag, log).setPrefix(prefix + task + " "));
	}

	/**
	 * A step of a task that was not started is ignored.
	 */
	public synchronized void stepTask(String task, String step) {
		StepLogger logger = tasks.get(task);
		if (logger != null) {
			logger.step(step);
		}
	}

	public synchronized void lastStepTask(String task, String step) {
		StepLogger logger = tasks.remove(task);
		if (logger != null) {
			logger.lastStep(step);
		}
	}

	public synchronized void stopAll() {
		for (StepLogger logger : tasks.values()) {
			logger.stop();
		}
		tasks.clear();
	}
}
