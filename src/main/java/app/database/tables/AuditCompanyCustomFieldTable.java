/*
 * Keeps custom field values keyed by audit id and template custom field id. createTable runs the
 * create statement on the database passed in.
 */
package app.database.tables;

import android.database.sqlite.SQLiteDatabase;

public final class AuditCompanyCustomFieldTable {

    /**
     * The private constructor keeps this the only instance, and createTable is static, so callers
     * need no instance.
     */
    public static final AuditCompanyCustomFieldTable INSTANCE = new AuditCompanyCustomFieldTable();

    public static final String TABLE_NAME = "auditCompanyCustomField";
    public static final String AUDIT_ID = "auditCompanyCustomField_auditID";
    public static final String TEMPLATE_CUSTOM_FIELD_ID = "auditCompanyCustomField_templateCustomFieldID";
    public static final String CUSTOM_FIELD_ID = "auditCompanyCustomField_customFieldID";
    public static final String FIELD_TYPE = "auditCompanyCustomField_fieldType";
    public static final String NAME = "auditCompanyCustomField_name";
    public static final String DATE = "auditCompanyCustomField_date";
    public static final String VALUE = "auditCompanyCustomField_value";

    /**
     * IF NOT EXISTS makes repeated createTable calls no-ops that leave an existing table
     * unchanged. With no key or unique constraint, the same audit and template field pair may be
     * stored twice. STRING columns take NUMERIC affinity, so a value such as "42" is stored as 42.
     */
    private static final String DATABASE_CREATE = 
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(\n" +
            AUDIT_ID + " INTEGER NOT NULL,\n" +
            TEMPLATE_CUSTOM_FIELD_ID + " INTEGER NOT NULL,\n" +
            CUSTOM_FIELD_ID + " INTEGER,\n" +
            FIELD_TYPE + " STRING NOT NULL,\n" +
            NAME + " STRING,\n" +
            DATE + " STRING,\n" +
            VALUE + " STRING" +
            ");";

    public static final String[] ALL_COLUMNS = {
            AUDIT_ID,
            TEMPLATE_CUSTOM_FIELD_ID,
            CUSTOM_FIELD_ID,
            FIELD_TYPE,
            NAME,
            DATE,
            VALUE
    };

    private AuditCompanyCustomFieldTable() {
    }

    public static final void createTable(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }
}
