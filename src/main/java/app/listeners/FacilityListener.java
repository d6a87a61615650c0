/*
 * Callback for a facility being selected or the selection being cleared.
 */
package app.listeners;

import com.belmenix.audit.models.remote.RemoteFacility;

public interface FacilityListener {
	void onFacilitySelected(RemoteFacility facility);

	void onFacilityCleared();
}
