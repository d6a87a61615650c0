/*
 * Callback reporting a click on an audit by its id and chosen action type.
 */
package com.belmenix.audit.views.adapters.viewHolders.listeners;

import com.belmenix.audit.events.AuditClickedEvent;

public interface AuditViewHolderListener {

    void onClick( int id, AuditClickedEvent.AuditActionType menuItem );

}
