/*
 * Defines the schema of the local facility table: the column-name constants, the ALL_COLUMNS
 * projection, and the create statement built from those same constants. Each column name carries
 * the table prefix, so columns from different tables keep distinct names when rows are joined.
 */
package app.database.tables;

public class FacilityTable {
    public static final String TABLE_NAME = "facility";

    /**
     * This is the local row key. The create statement makes it an autoincrement integer primary
     * key, so SQLite never reuses the rowid of an earlier, deleted row.
     */
    public static final String _ID = "facility__id";
    public static final String AUTH = "facility_auth";
    public static final String CREATED_AT = "facility_createdAt";
    public static final String UPDATED_AT = "facility_updatedAt";
    public static final String SYNC_STATUS = "facility_syncStatus";
    public static final String IS_DELETED = "facility_isDeleted";

    public static final String COMPANY_ID = "facility_companyId";
    public static final String JURISDICTION_ID = "facility_jurisdictionId";
    public static final String PLANT_MANAGER_ID = "facility_plantManagerId";
    /**
     * This is kept apart from _ID and is declared unique, so SQLite rejects a second row with the
     * same value with a constraint error.
     */
    public static final String FACILITY_ID = "facility_facilityId";
    public static final String NAME = "facility_name";
    public static final String STREET = "facility_street";
    public static final String CITY = "facility_city";
    public static final String PROVINCE = "facility_province";
    public static final String COUNTRY = "facility_country";
    public static final String POSTAL_CODE = "facility_postalCode";
    public static final String PRIMARY_ACTIVITY = "facility_primaryActivity";
    public static final String URL = "facility_url";
    public static final String PAGE = "facility_page";


    /**
     * Lists every column in declaration order, so passing it as a query projection returns the
     * columns in this order.
     */
    public static String[] ALL_COLUMNS = {
            _ID, AUTH, CREATED_AT, UPDATED_AT, SYNC_STATUS, IS_DELETED,
            COMPANY_ID, JURISDICTION_ID, PLANT_MANAGER_ID, FACILITY_ID, NAME,
            STREET, CITY, PROVINCE, COUNTRY, POSTAL_CODE, PRIMARY_ACTIVITY, URL, PAGE};


    /**
     * When an insert leaves them out, AUTH defaults to 15 and SYNC_STATUS and IS_DELETED default
     * to 0. Apart from those two and the key, every column is nullable with no default.
     */
    private static final String DATABASE_CREATE = "create table "
            + TABLE_NAME + "("
            + _ID + " integer primary key autoincrement, "
            + AUTH + " integer default 15, "
            + CREATED_AT + " text,"
            + UPDATED_AT + " text,"
            + SYNC_STATUS + " integer not null default 0,"
            + IS_DELETED + " integer not null default 0,"
            + COMPANY_ID + " integer,"
            + JURISDICTION_ID + " integer,"
            + PLANT_MANAGER_ID + " integer,"
            + FACILITY_ID + " integer unique,"
            + NAME + " text,"
            + STREET + " text,"
            + CITY + " text,"
            + PROVINCE + " text,"
            + COUNTRY + " text,"
            + POSTAL_CODE + " text,"
            + PRIMARY_ACTIVITY + " text,"
            + URL + " text,"
            + PAGE + " integer);";

}
