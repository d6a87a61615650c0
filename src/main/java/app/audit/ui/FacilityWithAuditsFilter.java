/*
 * Predicate that passes facilities whose remote audit list is non-empty, shared through a single
 * stateless instance.
 */
package app.audit.ui;

import com.belmenix.audit.models.remote.RemoteFacility;

import java.util.function.Predicate;

public final class FacilityWithAuditsFilter implements Predicate {
    public static final FacilityWithAuditsFilter INSTANCE = new FacilityWithAuditsFilter();
    @Override // java.util.function.Predicate
    public final boolean test(Object obj) {
        // The raw Predicate takes Object, so any argument that is not a RemoteFacility fails the
        // cast with a ClassCastException.
        return ((RemoteFacility) obj).getRemoteAuditList().size() > 0;
    }
}
