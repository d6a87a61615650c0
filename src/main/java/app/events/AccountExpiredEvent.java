package app.events;

/**
 * Posted when the server refused to sign in because the account (its trial or subscription) expired.
 */
public class AccountExpiredEvent {
}
