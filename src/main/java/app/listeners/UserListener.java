/*
 * Single callback receiving a user once it has been loaded.
 */
package app.listeners;

import com.belmenix.audit.models.remote.RemoteUser;

public interface UserListener {
	void onUserLoaded(RemoteUser user);
}
