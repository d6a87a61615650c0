/*
 * Defines the SQLite schema for assets, which link to a facility through LOCAL_FCILTYT_ID and to
 * an audit item through LOCAL_ITEMS_AUDIT_ID. Both links cascade, so deleting the parent facility
 * or audit item row also deletes its assets, as long as SQLite foreign-key enforcement is on.
 */
package app.database.tables;

public class AssetsTable {

	public static final String TABLE_NAME = "assets";
	public static final String _ID = "assets__id";
	public static final String _TITLE = "assets__title";
	public static final String _DESCRIPTION = "assets__description";
	public static final String _UPDATED_AT = "assets_updatedAt";
	public static final String _CREATED_AT = "assets_createdAt";
	public static final String _CODE = "assets_code";
	public static final String _CREATED_BY_ID = "assets_created_by_id";
	public static final String _URL = "assets_url";
	public static final String SYNC_STATUS = "assets_syncStatus";
	public static final String IS_DELETED = "assets_isDeleted";
	public static final String LOCAL_FCILTYT_ID = "assets_localFacilityID";
	public static final String LOCAL_ITEMS_AUDIT_ID = "assets_localItemAuditId";
	public static final String AUTH = "assets_auth";
	public static final String ASSETS_ID = "assets_assetsID";
	public static final String PAGE = "assets_page";

	/**
	 * The table constraints come after all column definitions, as SQLite's grammar requires.
	 * ASSETS_ID is unique, so a second row with the same non-null server id fails to insert.
	 */
	private static final String DATABASE_CREATE = "create table "
			+ TABLE_NAME
			+ "(" + _ID + " integer primary key autoincrement, " +
			AUTH + " integer default 15, " +
			_TITLE + " text, " +
			_DESCRIPTION + " text," +
			_UPDATED_AT + " text," +
			_CREATED_AT + " text," +
			SYNC_STATUS + " integer not null default 0," +
			IS_DELETED + " integer not null default 0," +
			_CODE + " text," +
			_CREATED_BY_ID + " integer, " +
			LOCAL_FCILTYT_ID + " integer, " +
			ASSETS_ID + " integer unique, " +
			_URL + " text," +
			PAGE + " integer," +
			LOCAL_ITEMS_AUDIT_ID + " integer, " +
			" FOREIGN KEY (" + LOCAL_ITEMS_AUDIT_ID + ") REFERENCES " +
			AuditItemTable.TABLE_NAME + " (" + AuditItemTable._ID + ") ON DELETE CASCADE," +
			" FOREIGN KEY (" + LOCAL_FCILTYT_ID + ") REFERENCES " +
			"facility" + " (" + "facility__id" + ") ON DELETE CASCADE" +
			");";

	/**
	 * Order differs from the create statement: AUTH is 13th here but 2nd in the table, so read
	 * cursor values by column name, not by table position.
	 */
	public static String[] ALL_COLUMNS = {
			_ID,
			_TITLE,
			_DESCRIPTION,
			_UPDATED_AT,
			_CREATED_AT,
			_CODE,
			_CREATED_BY_ID,
			_URL,
			SYNC_STATUS,
			IS_DELETED,
			LOCAL_FCILTYT_ID,
			LOCAL_ITEMS_AUDIT_ID,
			AUTH,
			ASSETS_ID,
			PAGE
	};

}
