/*
 * Uncaught-exception handler that writes the full stack trace of the failing throwable to the app
 * log, then hands the same thread and throwable to the handler given at construction.
 */
package app.core;

import app.logging.LogManager;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class CrashReportHandler implements Thread.UncaughtExceptionHandler {
	public final Thread.UncaughtExceptionHandler defaultHandler;

	public CrashReportHandler(final Thread.UncaughtExceptionHandler defaultHandler) {
		super();
		this.defaultHandler = defaultHandler;
	}

	@Override
	public void uncaughtException(final Thread thread, final Throwable throwable) {
		final Thread.UncaughtExceptionHandler defaultHandler = this.defaultHandler;

		final StringWriter stringWriter = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(stringWriter);
		throwable.printStackTrace(printWriter);
		final String stringValue = stringWriter.toString();
		// The log write comes before delegation, so the trace is recorded before the wrapped
		// handler acts.
		LogManager.writeLog(stringValue);

		defaultHandler.uncaughtException(thread, throwable);
	}

}
