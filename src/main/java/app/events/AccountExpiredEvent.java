package app.events;

/**
 * Posted when the server refuses a sign-in because the company's trial has expired.
 */
public class AccountExpiredEvent {
}
