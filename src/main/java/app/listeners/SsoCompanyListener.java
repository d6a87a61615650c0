package app.listeners;

/**
 * Receives the outcome of looking up a company's single sign-on (SsoCompanyTask). The login screen
 * implements it (app.core.listeners.LoginActivityListener, as LoginCallback).
 */
public interface SsoCompanyListener {
}
