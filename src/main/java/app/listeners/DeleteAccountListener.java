package app.listeners;

/**
 * The account deletion screen's side of DeleteAccountTask: a DeleteUserListener, so that the task
 * can hand its result back to app.core.listeners.DeleteAccountCallback.
 */
public interface DeleteAccountListener extends DeleteUserListener {
}
