package app.events;

/**
 * Posted when the signed-in user changed: after signing in, or after the account was deleted.
 */
public class SessionChangedEvent {
}
