/*
 * Stateless predicate over RemoteFacility objects that accepts facilities with no audits in their
 * remote audit list; the shared INSTANCE can be reused.
 */
package app.audit.ui;

import com.belmenix.audit.models.remote.RemoteFacility;

import java.util.function.Predicate;

public final class EmptyAuditListFilter implements Predicate {

    public static final EmptyAuditListFilter INSTANCE = new EmptyAuditListFilter();

    @Override
    public final boolean test(Object facility) {
        RemoteFacility it = (RemoteFacility) facility;
        return it.getRemoteAuditList().size() == 0;
    }
}
