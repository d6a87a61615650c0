package app.events;

/**
 * Posted when the audit on screen no longer exists (it was deleted).
 */
public class AuditRemovedEvent {
}
