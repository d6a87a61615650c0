package app.listeners;

/**
 * The sign-in screen's callbacks.
 */
public interface LoginCallback extends SsoCompanyListener {
}
