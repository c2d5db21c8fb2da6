/*
 * Immutable triple of level, tag and android.util.Log method name; the fields are final and set
 * only in the constructor.
 */
package com.zenbevio.unitysocial.logging;

/**
 * Where the records of one level go: the android.util.Log method, by name, and its tag.
 */
public class LogTarget
{
	private final Logger.Level level;
	private final String tag;
	/**
	 * A plain string; nothing here checks that it names a real android.util.Log method.
	 */
	private final String methodName;

	public LogTarget(Logger.Level level, String tag, String methodName)
	{
		this.level = level;
		this.tag = tag;
		this.methodName = methodName;
	}

	public Logger.Level getLevel()
	{
		return level;
	}

	public String getTag()
	{
		return tag;
	}

	public String getMethodName()
	{
		return methodName;
	}
}
