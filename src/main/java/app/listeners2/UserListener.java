package app.listeners2;

/**
 * Called from UserSession.setUser, and after saveUser or ClearUserTask finish persisting.
 */
public interface UserListener {

    /**
     * Invoked when the current user is set or cleared.
     */
    void onUserChanged();
}
