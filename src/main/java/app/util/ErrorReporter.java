package app.util;

import java.io.PrintWriter;
import java.io.StringWriter;

import app.logging.LogManager;

/** Keeps the errors that stop a sync in the app's log, which the user can export. */
public final class ErrorReporter {

    private ErrorReporter() {
    }

    public static void log(String message) {
        LogManager.writeLog(message);
    }

    public static void recordException(Exception e) {
        StringWriter trace = new StringWriter();
        // Printing into a StringWriter keeps the whole trace, causes included, as one log entry.
        e.printStackTrace(new PrintWriter(trace));
        LogManager.writeLog(trace.toString());
    }
}
