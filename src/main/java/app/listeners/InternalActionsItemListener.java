/*
 * Single-method callback receiving a RemoteInternalActionsItems value once it has been read.
 */
package app.listeners;

import com.belmenix.audit.models.remote.RemoteInternalActionsItems;

public interface InternalActionsItemListener {
	void onInternalActionItemRead(RemoteInternalActionsItems items);
}
