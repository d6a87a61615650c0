/*
 * Callbacks for plain or long clicks on media, identified by id only.
 */
package com.belmenix.audit.views.adapters.viewHolders.listeners;

public interface MediaViewHolderListener{

    void onLongClick( int id );

    void onClick(int id);

}
