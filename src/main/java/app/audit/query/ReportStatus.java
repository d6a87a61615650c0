/*
 * Progress of a report submission as published by the audit view model.
 */
package app.audit.query;

public enum ReportStatus {
    NONE,
    SENDING,
    SENT;

    private ReportStatus() {
    }
}
