/*
 * Declares no methods or constants, so an implementing class gains only this type.
 */
package app.listeners;

public interface LocalCallbackMarkerB {

}
