/*
 * Row kinds for template lists; TemplateRow reports TEMPLATE's ordinal, 1, as its view type.
 */
package app.audit.ui.rows.type;

public enum TemplateRowType {

    HEADER,
    TEMPLATE;

    TemplateRowType() { }

}
