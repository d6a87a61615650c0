/*
 * Kinds of media; their order selects the notification URI in MediaDownloader.
 */
package app.sync;

public enum MediaType {
    ASSET,
    AUDIT_ITEM,
    CORRECTIVE_ACTION,
    TEMPLATE,
    LEGISLATION
}
