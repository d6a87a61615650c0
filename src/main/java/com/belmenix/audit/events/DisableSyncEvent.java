/*
 * Defines an event type that carries no data and is built with no arguments.
 */
package com.belmenix.audit.events;

public class DisableSyncEvent {
	public DisableSyncEvent() {

	}
}
