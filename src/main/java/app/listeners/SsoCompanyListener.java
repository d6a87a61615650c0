package app.listeners;

/**
 * Receives the company's SSO sign-in pages found by its subdomain.
 */
public interface SsoCompanyListener {
}
