/*
 * Handles upload failures: it writes the stack trace to the log, reports each non-retryable error,
 * adding the HTTP body for Retrofit errors, and then notifies error listeners on the main thread.
 * An error is retryable if it is a network-kind Retrofit error or carries an HTTP status from 501
 * to 599, and such errors are only logged. It never throws and keeps no counter, so every error
 * reaches the listeners.
 */
package app.sync;

import app.logging.LogManager;
import app.support.AppUtils;
import app.util.ErrorReporter;

import java.io.PrintWriter;
import java.io.StringWriter;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import retrofit.RetrofitError;

public final class UploadErrorHandler implements Function1 {
    /**
     * Keeps no state, so one shared instance serves all callers.
     */
    public static final UploadErrorHandler INSTANCE = new UploadErrorHandler();

    @Override
    public final Object invoke(Object obj) {
        boolean retryable;
        final Exception exc = (Exception) obj;
        int none = SyncHelpers.NONE;
        StringWriter stringWriter = new StringWriter();
        exc.printStackTrace(new PrintWriter(stringWriter));
        StringBuilder sb = new StringBuilder();
        sb.append("UploadQueue: ");
        String stringWriter2 = stringWriter.toString();
        sb.append(stringWriter2);
        LogManager.writeLog(sb.toString());
        if (!(exc instanceof RetrofitError)) {
            retryable = false;
        } else if (((RetrofitError) exc).getKind() == RetrofitError.Kind.NETWORK) {
            retryable = true;
        } else {
            // Example: 503 counts as retryable, 500 and 404 do not, and a response-less error of
            // another kind does not.
            retryable = (((RetrofitError) exc).getResponse() != null && ((RetrofitError) exc).getResponse().getStatus() >= 501 && ((RetrofitError) exc).getResponse().getStatus() < 600);
        }
        if (!retryable) {
            if (exc instanceof RetrofitError) {
                ErrorReporter.log(AppUtils.newBuilderWith("HTTP error body: ").append(SyncHelpers.readErrorBody((RetrofitError) exc)).toString());
            }
            ErrorReporter.recordException(exc);
        }
        // Posted to the main thread so listeners run there, whichever thread reported the failure.
        SyncHelpers.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                SyncHelpers.notifyListenersError(exc);
            }
        });
        return Unit.INSTANCE;
    }
}
