/*
 * Stateless predicate over RemoteFacility objects that accepts facilities with at least one
 * ongoing audit; the shared INSTANCE can be reused.
 */
package app.audit.ui;

import com.belmenix.audit.models.remote.RemoteFacility;

import java.util.function.Predicate;

public final class OngoingAuditsFilter implements Predicate {

    public static final OngoingAuditsFilter INSTANCE = new OngoingAuditsFilter();

    @Override
    public final boolean test(Object facility) {
        RemoteFacility it = (RemoteFacility) facility;
        return it.getOngoingAuditList().size() > 0;
    }
}
