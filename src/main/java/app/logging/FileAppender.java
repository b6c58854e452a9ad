/*
 * Appends timestamped lines to size-capped log files and starts a new file once the next line
 * would push the current one past maxLength characters. log formats each entry under the instance
 * lock and hands it to appendLine. appendLine opens a file lazily through fileFactory, then
 * writes, truncates, or closes and retries. currentFile and currentLength are the only changing
 * state, and closeFile resets them together.
 */
package app.logging;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

final class FileAppender
{
	protected static final SimpleDateFormat fileDateFormat;
	protected static final SimpleDateFormat logDateFormat;

	private void appendLine(String line)
	{
		if(line == null || line.isEmpty()) return;

		if(currentFile == null)
		{
			openNewFile();

			if(currentFile == null) return;
		}

		int length = line.length();

		// A line longer than the cap on an empty file is cut to its first maxLength characters, so
		// 150 characters with maxLength 100 writes 100. Without this branch, the close-and-retry
		// branch below would recurse without end.
		if(currentLength == 0 && length > maxLength)
		{
			logDebug("[MAX] Appending max length" +
						" mL: " + maxLength +
						", tl: " + length
			);

			writeLine(line.substring(0, maxLength));
		}
		else if((currentLength + length) > maxLength)
		{
			logDebug("[FINAL] Finalizing current file" +
						" l: " + currentLength +
						", mL: " + maxLength +
						", tl: " + length
			);

			// Resetting currentLength to zero makes the recursive call open a new file and take
			// another branch. For example, with 80 characters used, a 30-character line and a cap
			// of 100, the new file holds those 30.
			closeFile();

			appendLine(line);
		}
		else
		{
			logDebug("[NORMAL] Appending normally" +
						" file l: " + currentLength +
						", mL: " + maxLength +
						", tl: " + length
			);

			writeLine(line);
		}
	}

	private void writeLine(String line)
	{
		try(Writer writer = new FileWriter(currentFile, true))
		{
			writer.append(line);
			writer.flush();

			// Only a completed write advances currentLength; if opening or writing throws, the
			// count stays as it was.
			currentLength += line.length();
		}
		catch(Exception exception)
		{

		}
	}

	static
	{
		Locale locale;

		fileDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", locale = Locale.GERMAN);
		logDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", locale);
	}

	private void logDebug(String text)
	{
		// Debug output is disabled.
	}

	private static String formatDate(SimpleDateFormat format, Date date)
	{
		// SimpleDateFormat keeps mutable state, so each shared static formatter is locked while it
		// formats.
		synchronized(format)
		{
			return format.format(date);
		}
	}

	private void closeFile()
	{
		logDebug("Finalizing " + currentFile);

		currentFile = null;

		currentLength = 0;
	}

	public FileAppender(String name, int maxLength, String directory)
	{
		this.name = name;
		this.maxLength = maxLength;
		this.directory = directory;
	}

	private String buildFileName()
	{
		return String.format(Locale.GERMAN,
			"%s_%s%s",
			name,
			formatDate(fileDateFormat, new Date()),
			".log"
		);
	}

	private void openNewFile()
	{
		currentFile = fileFactory.create(directory, buildFileName());
	}

	public synchronized void log(String tag, String message)
	{
		appendLine(String.format(Locale.GERMAN, "%s/%s: %s%n", formatDate(logDateFormat, new Date()), tag, message));
	}

	protected interface FileFactory
	{
		File create(String directoryName, String fileName);
	}

	protected static class DefaultFileFactory implements FileFactory
	{
		@Override
		public File create(String directoryName, String fileName)
		{
			File file = new File(directoryName + File.separator + fileName);

			if(file.exists())
			{
				// Each name clash inserts another "(1)" before every ".log", so a.log becomes
				// a(1).log, then a(1)(1).log, until a free name is found.
				return create(directoryName, fileName.replace(".log", "(1).log"));
			}
			else
			{
				if(file.getParentFile() != null)
				{
					file.getParentFile().mkdirs();
				}

				return file;
			}
		}
	}

	protected FileFactory fileFactory = new DefaultFileFactory();

	protected int maxLength;

	protected String directory;

	protected String name;

	protected int currentLength;

	protected File currentFile;
}
