/*
 * Holds one custom field value for each pair of internal action id and template custom field id.
 * Outside the class, only the single INSTANCE exists. createTable runs the stored create statement
 * on the SQLiteDatabase the caller passes in.
 */
package app.database.tables;

import android.database.sqlite.SQLiteDatabase;

public final class InternalActionCompanyCustomFieldTable {


    public static final String TABLE_NAME = "internalActionCompanyCustomField";

    public static final String INTERNAL_ACTION_ID = "internalActionCompanyCustomField_internalActionId";
    public static final String TEMPLATE_CUSTOM_FIELD_ID = "internalActionCompanyCustomField_templateCustomFieldID";

    public static final String CUSTOM_FIELD_ID = "internalActionCompanyCustomField_customFieldID";
    public static final String FIELD_TYPE = "internalActionCompanyCustomField_fieldType";
    public static final String NAME = "internalActionCompanyCustomField_name";
    public static final String DATE = "internalActionCompanyCustomField_date";
    public static final String VALUE = "internalActionCompanyCustomField_value";


    public static final String[] ALL_COLUMNS = new String[]{INTERNAL_ACTION_ID, TEMPLATE_CUSTOM_FIELD_ID, CUSTOM_FIELD_ID, FIELD_TYPE, NAME, DATE, VALUE};

    public static final InternalActionCompanyCustomFieldTable INSTANCE = new InternalActionCompanyCustomFieldTable();

    private InternalActionCompanyCustomFieldTable() {
    }

    /**
     * The composite UNIQUE constraint allows at most one row per (INTERNAL_ACTION_ID,
     * TEMPLATE_CUSTOM_FIELD_ID) pair. Inserting a second row for the same pair fails unless the
     * insert picks a conflict strategy such as replace. No column is declared as a key, so rows
     * are told apart only by that pair.
     */
    private static final String DATABASE_CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(\n" +
            INTERNAL_ACTION_ID + " INTEGER NOT NULL,\n" +
            TEMPLATE_CUSTOM_FIELD_ID + " INTEGER NOT NULL,\n" +
            CUSTOM_FIELD_ID + " INTEGER,\n" +
            FIELD_TYPE + " STRING NOT NULL,\n" +
            NAME + " STRING,\n" +
            DATE + " STRING,\n" +
            VALUE + " STRING,\n" +


            "UNIQUE (" +
            INTERNAL_ACTION_ID + " , " +
            TEMPLATE_CUSTOM_FIELD_ID + "));";


    /**
     * Because the statement says IF NOT EXISTS, calling this on a database that already holds the
     * table does nothing instead of throwing.
     */
    public static final void createTable(final SQLiteDatabase database) {

        database.execSQL(DATABASE_CREATE);
    }
}
