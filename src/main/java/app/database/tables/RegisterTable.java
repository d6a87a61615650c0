/*
 * Describes the local register table and ties each register to a facility row through
 * LOCAL_FACILITY_ID. The create statement takes the facility table's name and key column from
 * FacilityTable, so the two schemas stay in step.
 */
package app.database.tables;

public class RegisterTable {

    public static final String TABLE_NAME = "register";

    public static final String _ID = "register__id";
    public static final String REGISTER_ID = "register_registerId";
    public static final String NAME = "register_name";
    public static final String FACILITIES_NAME = "register_facilitiesName";
    public static final String CREATED_AT = "register_createdAt";
    public static final String UPDATED_AT = "register_updatedAt";
    public static final String SYNC_STATUS = "register_syncStatus";
    public static final String IS_DELETED = "register_isDeleted";
    /**
     * Holds the facility's local _ID, not its FACILITY_ID column, because the foreign key targets
     * FacilityTable._ID.
     */
    public static final String LOCAL_FACILITY_ID = "register_localFacilityId";

    public static String[] ALL_COLUMNS = {_ID,REGISTER_ID,NAME,FACILITIES_NAME,
            CREATED_AT,UPDATED_AT,SYNC_STATUS,IS_DELETED,LOCAL_FACILITY_ID};

    /**
     * REGISTER_ID is unique, so a duplicate insert fails. With SQLite foreign key enforcement on,
     * deleting a facility row also deletes every register whose LOCAL_FACILITY_ID points at it.
     */
    private static final String DATABASE_CREATE = "create table "
            + TABLE_NAME + "("
            + _ID + " integer primary key autoincrement, "
            + REGISTER_ID + " integer unique,"
            + NAME + " text,"
            + FACILITIES_NAME + " text,"
            + CREATED_AT + " text,"
            + UPDATED_AT + " text,"
            + SYNC_STATUS + " integer not null default 0,"
            + IS_DELETED + " integer not null default 0,"
            + LOCAL_FACILITY_ID + " integer, "
            + " FOREIGN KEY "+"("+ LOCAL_FACILITY_ID+")"+
            " REFERENCES "+FacilityTable.TABLE_NAME+" ("+FacilityTable._ID+")"+
            " ON DELETE CASCADE);";

}
