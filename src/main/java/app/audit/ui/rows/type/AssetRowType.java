/*
 * Row kinds for asset lists; AssetItem reports AUDIT's ordinal, 1, as its view type.
 */
package app.audit.ui.rows.type;

public enum AssetRowType {

    HEADER,
    AUDIT;

    AssetRowType() { }

}
