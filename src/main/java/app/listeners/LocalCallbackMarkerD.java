/*
 * Has no members, so implementing it adds only this type.
 */
package app.listeners;

public interface LocalCallbackMarkerD {
}
