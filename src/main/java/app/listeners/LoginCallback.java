package app.listeners;

/**
 * The login screen's side of SsoCompanyTask: an SsoCompanyListener, so that the task can hand the
 * company's single sign-on address back to app.core.listeners.LoginActivityListener.
 */
public interface LoginCallback extends SsoCompanyListener {
}
