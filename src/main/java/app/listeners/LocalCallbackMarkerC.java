/*
 * Empty interface; implementing it adds a type and no behaviour.
 */
package app.listeners;

public interface LocalCallbackMarkerC {
}
