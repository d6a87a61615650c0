/*
 * Orders audit items by position ascending; compareValues treats a null position as smaller than
 * any value, so those items sort first.
 */
package app.audit.query;

import com.belmenix.audit.models.remote.RemoteAuditItem;

import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;

public final class PositionComparator<T> implements Comparator<RemoteAuditItem> {

    @Override
    public final int compare(RemoteAuditItem remoteAuditItem, RemoteAuditItem remoteAuditItem2) {
        return ComparisonsKt.compareValues((remoteAuditItem).getPosition
                (), (remoteAuditItem2).getPosition());
    }
}
