/*
 * Pairs a remote template with the category it is listed under, as a list row whose view type is
 * 1, the ordinal of TemplateRowType.TEMPLATE.
 */
package app.audit.ui.rows;

import com.belmenix.audit.models.remote.RemoteTemplate;

import app.audit.ui.rows.type.TemplateRowType;

public class TemplateRow
        extends ListRow {

    private final TemplateCategory mCategory;
    private final RemoteTemplate mTemplate;

    public TemplateRow(TemplateCategory category, RemoteTemplate template) {
        mCategory = category;
        mTemplate = template;
    }

    @Override
    public int getViewType() {
        return TemplateRowType.TEMPLATE.ordinal();
    }

    public TemplateCategory getCategory() {
        return mCategory;
    }

    public RemoteTemplate getTemplate() {
        return mTemplate;
    }

    /**
     * The four sources a template row can be grouped under.
     */
    public enum TemplateCategory {
        COMPANY_TEMPLATES,
        DOWNLOADED_TEMPLATES,
        PURCHASED_TEMPLATES,
        PUBLIC_TEMPLATES;
    }

}
