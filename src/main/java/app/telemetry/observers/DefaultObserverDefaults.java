/*
 * Takes the observer as its first argument and passes the untyped events on to the observer's List
 * overload.
 */
package app.telemetry.observers;

import com.microsoft.identity.common.java.telemetry.observers.ITelemetryDefaultObserver;

import java.util.List;

/**
 * Default method body of ITelemetryDefaultObserver.
 */
public final class DefaultObserverDefaults {

    public static void $default$onReceived(final ITelemetryDefaultObserver observer,
                                           final Object events) {
        // A value that is not a List fails here with ClassCastException.
        observer.onReceived((List) events);
    }
}
