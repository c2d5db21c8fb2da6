/*
 * Sends messages to android.util.Log under the tag "UnitySocial", gated by a master switch and one
 * switch per level. Each call first checks the switches, then walks the current stack to find the
 * caller's frame and builds a LogRecord from the level's LogTarget. emit then looks up the Log
 * method named by the target (i, d, w or e) by reflection and invokes it. A message with no caller
 * frame, no target or a failed reflective call is dropped silently.
 */
package com.zenbevio.unitysocial.logging;

import android.util.Log;

import java.lang.reflect.Method;
import java.util.HashMap;

public class Logger
{
	public enum Level
	{
		INFO,
		DEBUG,
		WARNING,
		ERROR,
	}

	/**
	 * Global, non-volatile switches. enabled gates every level, and each level flag gates only its
	 * own level.
	 */
	public static boolean enabled = true;
	public static boolean errorEnabled = true;
	public static boolean warningEnabled = true;
	public static boolean debugEnabled = true;
	public static boolean infoEnabled = true;

	private static long lastLogTime = 0L;
	private static HashMap<Level, LogTarget> levelTargets = null;
	/**
	 * Fills the level-to-target map once when the class initializes; every Level has an entry.
	 */
	static
 	{
		 if (levelTargets == null)
		 {
		 	levelTargets = new HashMap<Level, LogTarget>();
		 	levelTargets.put(Level.INFO, new LogTarget(Level.INFO, "UnitySocial", "i"));
			levelTargets.put(Level.DEBUG, new LogTarget(Level.DEBUG, "UnitySocial", "d"));
			levelTargets.put(Level.WARNING, new LogTarget(Level.WARNING, "UnitySocial", "w"));
			levelTargets.put(Level.ERROR, new LogTarget(Level.ERROR, "UnitySocial", "e"));
		 }
	}

	public static void info(String message)
	{
		log(Level.INFO, validMessage(message));
	}
	/**
	 * Formats first and validates afterwards, so a format that yields an empty string also gets
	 * the placeholder text.
	 */
	public static void info(String message, Object... args)
	{
		info(String.format(message, args));
	}
	public static void debug(String message)
	{
		log(Level.DEBUG, validMessage(message));
	}
	public static void debug(String message, Object... args)
	{
		debug(String.format(message, args));
	}

	public static void warning(String message)
	{
		log(Level.WARNING, validMessage(message));
	}
	public static void warning(String message, Object... args)
	{
		warning(String.format(message, args));
	}

	public static void error(String message)
	{
		log(Level.ERROR, validMessage(message));
	}
	public static void error(String message, Object... args)
	{
		error(String.format(message, args));
	}

	/**
	 * A level is logged only when the master switch and its own switch are both true; disabled
	 * messages skip the stack walk entirely.
	 */
	private static void log(Level level, String message)
	{
		boolean enabled = Logger.enabled;
		switch (level)
		{
			case ERROR:
				enabled = enabled && errorEnabled;
				break;
			case WARNING:
				enabled = enabled && warningEnabled;
				break;
			case DEBUG:
				enabled = enabled && debugEnabled;
				break;
			case INFO:
				enabled = enabled && infoEnabled;
				break;
		}

		if (enabled)
		{
			LogRecord record = buildRecord(level, message);
			emit(record);
		}
	}

	private static String validMessage(String message)
	{
		// Null or empty messages are replaced with a fixed placeholder rather than logged blank.
		return (message == null || message.length() == 0) ? "DO NOT USE EMPTY MESSAGES, use UnitySocialDeviceLog.entered() instead" : message;
	}

	private static LogTarget targetFor(Level level)
	{
		return levelTargets.get(level);
	}

	/**
	 * Skips every frame up to and including the last consecutive Logger frame. For example, with a
	 * stack of getStackTrace, buildRecord, log, info, info(varargs), Caller.run, the break lands
	 * on Caller.run, and the extra varargs frame is skipped as well. Returns null if no caller
	 * frame follows.
	 */
	private static LogRecord buildRecord(Level level, String message)
	{
		boolean firstFound = false;
		StackTraceElement[] stacktrace = Thread.currentThread().getStackTrace();
		LogTarget target = targetFor(level);
		if (target == null) return null;
		int i = 0;
		StackTraceElement last = null;
		// Find the first frame after the logger's own frames: that is the caller.
		for (; i < stacktrace.length; i++)
		{
			StackTraceElement elm = stacktrace[i];
			if (elm.getClassName().equals(Logger.class.getName()))
			{
				firstFound = true;
			}

			if (!elm.getClassName().equals(Logger.class.getName()) && firstFound)
			{
				break;
			}
		}

		last = (i < stacktrace.length) ? stacktrace[i] : null;
		if (last != null)
		{
			return new LogRecord(target, message, last);
		}
		else
		{
			return null;
		}
	}

	private static void emit(LogRecord record)
	{
		if (record != null && record.getTarget() != null)
		{
			Method logmethod = null;
			try
			{
				// getMethod finds the public static Log method with two String parameters. A
				// failed lookup is swallowed and the message is not logged.
				logmethod = Log.class.getMethod(record.getTarget().getMethodName(), String.class, String.class);
			}
			catch (Exception e)
			{}

			if (logmethod != null)
			{
				try
				{
					// The receiver is null because the Log methods are static.
					logmethod.invoke(null, record.getTarget().getTag(), record.getMessage());
				}
				catch (Exception e)
				{

				}
			}
		}
	}
}
