package com.evvebex.sunflower.utils;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Logger {
	private enum Level {
		ERROR, WARNING, DEBUG, INFO
	}
	private static final String sLogTag = "moses";
	private static final String sLogFile = "dongle.log";
	private static boolean isLogOn = true;

	public static void log(Level level, String msg) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ", Locale.US);
		// Index 2 skips log and the public wrapper, pointing at the wrapper's caller; calling log
		// directly reports one frame too high.
		StackTraceElement ste = new Throwable().getStackTrace()[2];
		String s = String.format(Locale.US, "[%s, %s:%d, %s]: %s", 
				sdf.format(new Date()), 
				ste.getFileName(), 
				ste.getLineNumber(), 
				ste.getMethodName(), 
				msg);
		if (isLogOn) {
			switch (level) {
			case ERROR:
				Log.e(sLogTag, s);
				break;

			case WARNING:
				Log.w(sLogTag, s);
				break;

			case DEBUG:
				Log.d(sLogTag, s);
				break;

			case INFO:
				Log.i(sLogTag, s);
				break;

			default:
				break;
			}
		}
		// This runs even when isLogOn is false, so every message is appended to the file. The
		// relative name resolves against the process working directory.
		FileUtils.writeFile(sLogFile, s);
	}
	
	public static void clear() {
		FileUtils.removeFile(sLogFile);
	}
	
	/**
	 * Prints {@code msg} to LogCat using a log level of {@code e}
	 * 
	 * @param msg
	 */
	public static void error(String msg) {
		Logger.log(Level.ERROR, msg);
	}
	
	/**
	 * Prints {@code msg} to LogCat using a log level of {@code w}
	 * 
	 * @param msg
	 */
	public static void warning(String msg) {
		// Warnings are logged at the WARNING level.
		Logger.log(Level.WARNING, msg);
	}

	/**
	 * Prints {@code msg} to LogCat using a log level of {@code d}
	 * 
	 * @param msg
	 */
	public static void debug(String msg) {
		Logger.log(Level.DEBUG, msg);
	}

	public static void info(String msg) {
		Logger.log(Level.INFO, msg);
	}
	/**
	 * Prints the caller's location to LogCat using a log level of {@code i}
	 */
	public static void trace() {
		Logger.log(Level.INFO, "");
	}

	public static void except(final Exception ex) {
		Logger.log(Level.ERROR, Log.getStackTraceString(ex));
	}
}
