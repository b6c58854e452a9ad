/*
 * Holds a process-wide registry of FileAppender instances keyed by a match string and routes each
 * log call to one matching appender. It also lists and deletes files under a base path, which
 * defaults to the logs folder and is rebuilt by setBasePath.
 */
package app.logging;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LogManager
{
	private static LogManager instance;

	public final int maxFileLength = 1000000;

	public final String logDirectory = File.separator + "logs" + File.separator;

	protected Map<String, FileAppender> appenders = new HashMap<String, FileAppender>();

	private String basePath = logDirectory;

	protected boolean enabled = true;

	public static LogManager getInstance()
	{
		// The single instance is created on the first call.
		if(instance == null) instance = new LogManager();
		return instance;
	}

	public String resolvePath(String path)
	{
		return basePath + path;
	}

	public List<File> listFiles(String path)
	{
		List<File> result = new ArrayList<File>();

		File logDir = new File(path);

		if(!logDir.isDirectory()) return result;

		File[] files = logDir.listFiles();

		if(files != null)
		{
			for(File file : files)
			{
				if(file.isDirectory())
				{
					result.addAll(listFiles(file.getAbsolutePath()));
				}
				else
				{
					result.add(file);
				}
			}
		}

		return result;
	}

	public List<File> listLogFiles(String logName)
	{
		return listFiles(basePath + logName);
	}

	public void log(String tag, String message)
	{
		if(enabled)
		{
			// The first key found as a substring of the tag or message wins. HashMap order is
			// unspecified, so which of several matching keys is used is not fixed, and entries
			// that match no key are dropped.
			for(String name : appenders.keySet())
			{
				if(tag.contains(name) || message.contains(name))
				{
					appenders.get(name).log(tag, message);

					break;
				}
			}
		}
	}

	public void addAppender(String name, String directory, int maxLength, String sharedLogDirectory)
	{
		// The directory argument becomes the appender's file-name prefix, and sharedLogDirectory
		// becomes the folder its files are created in.
		appenders.put(name, new FileAppender(directory, maxLength, sharedLogDirectory));
	}

	public void addDefaultAppender(String name, String directory, String logDirectory)
	{
		addAppender(name, directory, maxFileLength, basePath + logDirectory);
	}

	public void deleteFiles(String logName)
	{
		// logName is used as a path exactly as given, whereas deleteOlderThan resolves it under
		// basePath.
		for(File file : listFiles(logName))
		{
			file.delete();
		}
	}

	public void deleteOlderThan(String logName, long timestamp)
	{
		for(File file : listLogFiles(logName))
		{
			if(file.lastModified() < timestamp)
			{
				file.delete();
			}
		}
	}

	public void setBasePath(String basePath)
	{
		// logDirectory is appended, so "/data" becomes "/data/logs/" where the separator is a
		// slash.
		this.basePath = basePath + logDirectory;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public void removeAppender(String name)
	{
		this.appenders.remove(name);
	}
}
