package app.listeners;

/**
 * Receives the outcome of deleting the user's account (DeleteAccountTask). The screen that asked for
 * the deletion implements it (app.core.listeners.DeleteAccountCallback, as DeleteAccountListener).
 */
public interface DeleteUserListener {
}
