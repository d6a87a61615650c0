/*
 * Row kinds for checklist lists; HeaderRow reports ordinal 0 and ChecklistItemRow reports ordinal
 * 1.
 */
package app.audit.ui.rows.type;

public enum ChecklistRowType {

    HEADER,
    CHECKLIST_ITEM;

    ChecklistRowType() { }

}
