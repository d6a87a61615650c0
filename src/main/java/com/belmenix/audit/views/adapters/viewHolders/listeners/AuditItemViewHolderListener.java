/*
 * Callback that passes a clicked audit item up, together with the kind of action chosen for it.
 */
package com.belmenix.audit.views.adapters.viewHolders.listeners;

import com.belmenix.audit.events.AuditItemClickedEvent;
import com.belmenix.audit.views.adapters.recyclerItems.AuditItemRecyclerItem;

public interface AuditItemViewHolderListener {

    void onClick( AuditItemRecyclerItem item , AuditItemClickedEvent.AuditItemActionType actionType );
}
