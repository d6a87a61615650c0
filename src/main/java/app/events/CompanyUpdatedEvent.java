package app.events;

/**
 * Posted when the signed-in user's company (its modules) was refreshed from the server.
 */
public class CompanyUpdatedEvent {
}
