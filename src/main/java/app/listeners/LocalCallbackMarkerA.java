/*
 * Empty interface with no methods or constants; implementing it adds only a type.
 */
package app.listeners;

public interface LocalCallbackMarkerA {
}
