package com.hp.cssi.security;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * DefaultLogProvider implements LogProvider and writes log entries to
 * dated text files, one per day.  Files are stored in the directory given
 * by SecurityConfiguration.logDir().
*/
public class DefaultLogProvider implements LogProvider
{
	/** Logs will appear in "block" format without redundancy */
	public static final int FORMAT_BLOCKS = 1;

	/** Logs will appear in a single line per entry */
	public static final int FORMAT_LINES = 2;

	/** Logs will appear in Comma-Separated-Value format */
	public static final int FORMAT_CSV = 3;

	private static int _format = FORMAT_CSV;

	private static String DATEFORMAT = "'S'-yyyy-MM-dd'.log'";

	public DefaultLogProvider() {
		super();
	}

	public static void setFormat(int f) {
		_format = f;
	}

	public void log(SecurityEvent event)
	{
		// Log message to Console or stderr as well as file

		PrintStream ps = System.out;
		if (event.severity() == SecurityEvent.CRITICAL) ps = System.err;
		_writeFormattedEvent(event, ps);
		_writeLogFile(event);

		// Keep no more than n days of logs
		ageLogs(SecurityConfiguration.logRetention());
	}

	public void ageLogs(int numDays)
	{
		// keep no more than numDays of logs
		// if 0 or less, nothing is deleted

		if (numDays > 0) {
			File dir = new File(SecurityConfiguration.logDir());
			File f[] = dir.listFiles(new OldFileFilter(numDays));
			for (int i = 0; i < f.length; i++) {
				f[i].delete();
			}
		}
	}

    private class OldFileFilter implements FileFilter
    {

		private long numMills = 0;

		public OldFileFilter(int numDays)
		{
			super();
			numMills = numDays * 86400000L; // 1000*60*60*24
		}

		/**
		 *
		 * @see java.io.FileFilter#accept(File)
		 */
		public boolean accept(File pathname)
		{
			String fileName = pathname.getName();
			if (!pathname.isFile() ||
			// just in case a sub directory of logs is keeping backup logs
		    	!fileName.endsWith(".log")) { // ditto
		    	return false;
		    }

			SimpleDateFormat formatter = new SimpleDateFormat(DATEFORMAT);
			Date fileDate = formatter.parse(fileName, new ParsePosition(0));
			if (fileDate != null) {
				Calendar fileCal = Calendar.getInstance();
				fileCal.setTime(fileDate);
				Calendar nowCal = Calendar.getInstance();
				Calendar todayCal = Calendar.getInstance();
				todayCal.clear();
				todayCal.set(nowCal.get(Calendar.YEAR), 
					nowCal.get(Calendar.MONTH), nowCal.get(Calendar.DATE));
				long diffMills = todayCal.getTimeInMillis() - fileCal.getTimeInMillis();
				return
					diffMills > numMills;
			} else { // if the date can't be parsed out of the file then it's not an active log
				return false;
			}
		}
	}

	private static File _logFilePath(Date date)
	{
		_checkLogDirectories();

		SimpleDateFormat formatter = new SimpleDateFormat(DATEFORMAT);
		String fname = formatter.format(date);
		return new File(SecurityConfiguration.logDir(), fname);
	}

	private static void _checkLogDirectories()
	{
		File dir = new File(SecurityConfiguration.logDir());
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	private static void _writeLogFile(SecurityEvent event)
	{
		File f = _logFilePath(event.date());
		PrintStream ps = null;

		// Open log file
		try {
			ps = new PrintStream(new FileOutputStream(f, true));
		}
		catch (FileNotFoundException ex) {
			System.err.println(ex);
			return;
		}

		_writeFormattedEvent(event, ps);
		ps.close();
	}

	private static void _writeFormattedEvent(SecurityEvent event, PrintStream ps)
	{
		List list = event.getKeyValues();
		Iterator it = list.iterator();

		if (_format == FORMAT_BLOCKS) {
			ps.println(); // blank line
			while (it.hasNext()) {
				StringPair sp = (StringPair)it.next();
				ps.println(sp.key() + ": " + sp.value());
			}
		}

		else if (_format == FORMAT_LINES) {
			boolean first = true;
			while (it.hasNext()) {
				if (!first) ps.print(", ");
				StringPair sp = (StringPair)it.next();
				ps.print(sp.key() + ": " + sp.value());
				first = false;
			}
			ps.println();
		}

		else {
			String csvKeys[] = {
				"Time",
				"Severity",
				"Event",
				"Source",
				"User",
				"Comment"
			};
			if (_format == FORMAT_CSV) {
				HashMap map = new HashMap();
				while (it.hasNext()) {
					StringPair sp = (StringPair)it.next();
					map.put(sp.key(), sp.value());
				}
				for (int i = 0; i < csvKeys.length; i++) {
					String s = (String) map.get(csvKeys[i]);
					if (s != null) {
						if (i > 0) ps.print(",");
						ps.print(_csvField(s));
						map.remove(csvKeys[i]);
					}
				}
				it = map.values().iterator();
				while (it.hasNext()) {
					ps.print("," + _csvField((String) it.next()));
				}
				ps.println();
			}
		}
	}

	/** Quotes a CSV field that holds a comma, a quote or a line break. */
	private static String _csvField(String s)
	{
		if (s == null || (s.indexOf(',') < 0 && s.indexOf('"') < 0 && s.indexOf('\n') < 0 && s.indexOf('\r') < 0)) {
			return s;
		}
		return '"' + s.replace("\"", "\"\"") + '"';
	}

	public static void main(String args[])
	{
		Date date = new Date(System.currentTimeMillis());

		System.out.println("Date: " + date.toString());
		try {
			System.out.println("Log file path:");
			System.out.println(_logFilePath(date).getCanonicalPath());
		}
		catch (IOException ex) {
			System.err.println(ex);
		}
	}
}
