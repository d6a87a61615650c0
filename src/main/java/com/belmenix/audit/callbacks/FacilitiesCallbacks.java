/*
 * Listener for facility list changes; each event carries only a Boolean flag.
 */
package com.belmenix.audit.callbacks;

public interface FacilitiesCallbacks
{
    void onFacilitiesUpdated(Boolean isDone);
    void onFacilitiesCreated(Boolean isDone);
    void onFacilitiesDeleted(Boolean isDone);
}
