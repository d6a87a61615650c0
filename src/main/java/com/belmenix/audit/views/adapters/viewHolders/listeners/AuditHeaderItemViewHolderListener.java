/*
 * Callback reporting a long press on a header, identified by its name.
 */
package com.belmenix.audit.views.adapters.viewHolders.listeners;

public interface AuditHeaderItemViewHolderListener {

    boolean onLongClick( String headerName );

}
