/*
 * Takes the observer as its first argument and passes the untyped events on to the observer's Map
 * overload.
 */
package app.telemetry.observers;

import com.microsoft.identity.common.java.telemetry.observers.ITelemetryAggregatedObserver;

import java.util.Map;

/**
 * Default method body of ITelemetryAggregatedObserver.
 */
public final class AggregatedObserverDefaults {

    public static void $default$onReceived(final ITelemetryAggregatedObserver observer,
                                           final Object aggregatedEvents) {
        // A value that is not a Map fails here with ClassCastException.
        observer.onReceived((Map) aggregatedEvents);
    }
}
