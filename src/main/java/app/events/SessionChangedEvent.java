package app.events;

/**
 * Posted when a user signed in, signed up or deleted the account.
 */
public class SessionChangedEvent {
}
