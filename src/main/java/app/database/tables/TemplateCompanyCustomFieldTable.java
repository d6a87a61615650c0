/*
 * Stores rows that pair a template id with a custom field id, together with the field's name, type
 * and timestamps. Outside the class, only the single INSTANCE exists. createTable builds the table
 * on a database the caller supplies, and getAllColumns exposes the private projection through that
 * instance.
 */
package app.database.tables;

import android.database.sqlite.SQLiteDatabase;

public final class TemplateCompanyCustomFieldTable {

    public static final String TABLE_NAME = "templateCompanyCustomFieldTable";

    public static final String TEMPLATE_ID = "templateCompanyCustomFieldTable_templateID";
    public static final String CUSTOM_FIELD_ID = "templateCompanyCustomFieldTable_customFieldID";
    public static final String NAME = "templateCompanyCustomFieldTable_name";
    public static final String CREATED_AT = "templateCompanyCustomFieldTable_createdAt";
    public static final String UPDATED_AT = "templateCompanyCustomFieldTable_updatedAt";
    public static final String FIELD_TYPE = "templateCompanyCustomFieldTable_fieldType";


    /**
     * The order differs from the create statement: FIELD_TYPE is third here and last there. A
     * cursor from this projection follows this order.
     */
    private static final String[] ALL_COLUMNS = {TEMPLATE_ID, CUSTOM_FIELD_ID, FIELD_TYPE, NAME, CREATED_AT, UPDATED_AT};

    public static final TemplateCompanyCustomFieldTable INSTANCE = new TemplateCompanyCustomFieldTable();

    private TemplateCompanyCustomFieldTable() {
    }

    /**
     * TEMPLATE_ID, CUSTOM_FIELD_ID and FIELD_TYPE are required. There is no unique constraint or
     * key column, so the same template and custom field pair can be inserted more than once.
     */
    private static final String DATABASE_CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(\n" +
            TEMPLATE_ID + " INTEGER NOT NULL,\n" +
            CUSTOM_FIELD_ID + " INTEGER NOT NULL,\n" +
            NAME + " STRING,\n" +
            CREATED_AT + " STRING,\n" +
            UPDATED_AT + " STRING,\n" +
            FIELD_TYPE + " STRING NOT NULL);";

    /**
     * Because of IF NOT EXISTS, calling this again on a database that already has the table does
     * nothing.
     */
    public static final void createTable(final SQLiteDatabase database) {

        database.execSQL(DATABASE_CREATE);
    }

    public final String[] getAllColumns() {

        return ALL_COLUMNS;
    }

}
