/*
 * Handles each exception raised during a full sync: it logs the stack trace, stores the first
 * exception in a holder shared with the caller and attaches later ones as suppressed, then
 * classifies it. Network-kind Retrofit errors and HTTP responses with status 501 to 599 count as
 * retryable and bump a shared counter; once that counter reaches 3 the exception is rethrown to
 * abort the caller. Every other error is reported, together with the HTTP body for Retrofit
 * errors, and invoke returns normally.
 */
package app.sync;

import app.logging.LogManager;
import app.support.AppUtils;
import app.util.ErrorReporter;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;

import kotlin.ExceptionsKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;
import kotlin.ranges.IntRange;
import kotlin.text.Charsets;

import retrofit.RetrofitError;
import retrofit.client.Response;

public final class FullSyncErrorHandler extends Lambda implements Function1 {
    /**
     * Holds the first exception seen, retryable or not.
     */
    public final Ref.ObjectRef<Exception> $exception;
    /**
     * Counts retryable errors only; nothing here resets it.
     */
    public final Ref.IntRef $networkFailureCount;

    @Override
    public Object invoke(Object o) {
        Exception e = (Exception) o;
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        LogManager.writeLog("FullSync: " + sw.toString());
        Exception previous = $exception.element;
        if (previous == null) {
            $exception.element = e;
        } else {
            // the first failure is kept, later ones are attached to it
            ExceptionsKt.addSuppressed(previous, e);
        }
        boolean isRetrofitError = e instanceof RetrofitError;
        boolean retryable;
        if (isRetrofitError) {
            RetrofitError error = (RetrofitError) e;
            if (error.getKind() != RetrofitError.Kind.NETWORK) {
                // Example: status 503 is retryable, while 500 and 404 are not; an error of another
                // kind with no response is not retryable either.
                IntRange serverErrors = new IntRange(501, 599);
                Response response = error.getResponse();
                Integer status;
                if (response != null) {
                    status = response.getStatus();
                } else {
                    status = null;
                }
                retryable = status != null && serverErrors.contains(status.intValue());
            } else {
                retryable = true;
            }
        } else {
            retryable = false;
        }
        if (!retryable) {
            if (isRetrofitError) {
                StringBuilder builder = AppUtils.newBuilderWith("HTTP error body: ");
                RetrofitError error = (RetrofitError) e;
                // Stays null if the response or its body is missing or reading fails, and the
                // logged line then ends in "null".
                String body = null;
                try {
                    InputStream stream = error.getResponse().getBody().in();
                    InputStreamReader reader = new InputStreamReader(stream, Charsets.UTF_8);
                    Reader bufferedReader;
                    // An InputStreamReader is never a BufferedReader, so this always wraps it with
                    // an 8192-char buffer.
                    if ((Object) reader instanceof BufferedReader) {
                        bufferedReader = (BufferedReader) (Object) reader;
                    } else {
                        bufferedReader = new BufferedReader(reader, 8192);
                    }
                    StringWriter writer = new StringWriter();
                    char[] buffer = new char[8192];
                    // Copies the body in 8192-char chunks until read returns -1.
                    while (true) {
                        int read = bufferedReader.read(buffer);
                        if (read < 0) {
                            break;
                        }
                        writer.write(buffer, 0, read);
                    }
                    body = writer.toString();
                } catch (Exception ignored) {
                }
                ErrorReporter.log(builder.append(body).toString());
            }
            ErrorReporter.recordException(e);
        } else if (++$networkFailureCount.element >= 3) {
            // sneakyThrow itself throws, letting a checked Exception escape invoke, which declares
            // none; this throw statement is never reached.
            throw FullSyncErrorHandler.<RuntimeException>sneakyThrow(e);
        }
        return Unit.INSTANCE;
    }

    /**
     * Arity 1 for the Kotlin lambda base; both holders are shared by reference with the caller.
     */
    public FullSyncErrorHandler(Ref.ObjectRef<Exception> exception, Ref.IntRef networkFailureCount) {
        super(1);
        this.$exception = exception;
        this.$networkFailureCount = networkFailureCount;
    }

    // rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased at runtime, so the cast checks nothing and any Throwable passes through.
        throw (T) thrown;
    }
}
