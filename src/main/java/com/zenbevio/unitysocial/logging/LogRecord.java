/*
 * Pairs a message with its LogTarget and the stack frame it came from, and builds the final log
 * text from them.
 */
package com.zenbevio.unitysocial.logging;

/**
 * One log line with the place it was logged from.
 */
public class LogRecord
{
	private final LogTarget target;
	private final String message;
	/**
	 * getMessage dereferences it, so it must not be null.
	 */
	private final StackTraceElement caller;

	public LogRecord(LogTarget target, String message, StackTraceElement caller)
	{
		this.target = target;
		this.message = message;
		this.caller = caller;
	}

	public LogTarget getTarget()
	{
		return target;
	}

	/**
	 * The message after its caller, e.g. "[UnitySocialImpl.initialize:97] Initializing".
	 */
	public String getMessage()
	{
		String className = caller.getClassName();
		// Keeps the simple name. lastIndexOf gives -1 for a class in no package, so +1 starts at 0
		// and the whole name stays. A nested class stays in the form Outer$Inner.
		className = className.substring(className.lastIndexOf('.') + 1);
		return "[" + className + "." + caller.getMethodName() + ":" + caller.getLineNumber() + "] " + message;
	}
}
