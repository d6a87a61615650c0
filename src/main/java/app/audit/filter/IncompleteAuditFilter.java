/*
 * Predicate that keeps only audits that have no completion time; one shared stateless instance
 * serves every caller.
 */
package app.audit.filter;

import com.belmenix.audit.models.remote.RemoteAudit;

import java.util.function.Predicate;

public final class IncompleteAuditFilter implements Predicate {
    public static final IncompleteAuditFilter INSTANCE = new IncompleteAuditFilter();

    @Override
    public final boolean test(Object object) {
        // The cast is unchecked, so any argument that is not a RemoteAudit throws
        // ClassCastException.
        RemoteAudit remoteAudit = (RemoteAudit) object;
        return remoteAudit.getCompletedAt() == null;
    }
}
