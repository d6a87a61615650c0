/*
 * Categories of records; each pairs with an id to form a lock key.
 */
package app.sync;

public enum LockType {
    FACILITY_LIST,
    AUDIT_LIST,
    AUDIT_ITEM_LIST,
    AUDIT_ITEM,
    ASSET_LIST,
    ASSET
}
