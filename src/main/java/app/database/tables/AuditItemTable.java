/*
 * Defines the SQLite schema for audit items: "auditItem_" column constants, a create statement,
 * and a projection array. Each item can point to its audit row through LOCAL_AUDIT_ID, and the
 * cascading foreign key removes an audit's items when that audit row is deleted, if SQLite
 * foreign-key enforcement is on. AssetsTable and CorrectiveActionTable in turn cascade from this
 * table's _ID, so a single audit delete can reach them too.
 */
package app.database.tables;

public class AuditItemTable {

	public static final String TABLE_NAME = "auditItem";
	public static final String _ID = "auditItem__id";
	public static final String LOCAL_AUDIT_ID = "auditItem_localAuditId";
	public static final String CREATED_AT = "auditItem_createdAt";
	public static final String UPDATED_AT = "auditItem_updatedAt";
	public static final String SYNC_STATUS = "auditItem_syncStatus";
	public static final String IS_DELETED = "auditItem_isDeleted";
	/**
	 * Server-side id, stored in the checklistItemId column. It is unique, so a second row with the
	 * same non-null id fails to insert.
	 */
	public static final String AUDIT_ITEM_ID = "auditItem_checklistItemId";
	public static final String NAME = "auditItem_name";
	public static final String STATUS = "auditItem_status";
	public static final String QUESTION_CODE = "auditItem_questioncode";
	public static final String JUMP_CODE = "auditItem_jumpcode";
	public static final String JUMP_INDICATOR = "auditItem_jumpindicator";
	public static final String STATUS_VALUE = "auditItem_statusValue";
	public static final String NOTES = "auditItem_notes";
	public static final String REQUIREMENT = "auditItem_requirement";
	public static final String WEIGHT = "auditItem_weight";
	public static final String GROUPING = "auditItem_grouping";
	public static final String POSITION = "auditItem_position";
	public static final String DETAILS = "auditItem_details";
	public static final String DETAILS_WITH_LINKS = "auditItem_detailsWithLinks";
	public static final String ADDITIONAL_INFO = "auditItem_additionalInfo";
	public static final String FILES_UPDATED_AT = "auditItem_filesUpdatedAt";
	public static final String URL = "auditItem_url";
	public static final String LOCAL_LIST_ASSETS_ID = "auditItem_assets";
	public static final String LOCAL_LIST_STATUS_TEXT = "auditItem_statustext";
	public static final String LOCAL_LIST_STATUS_COLOR = "auditItem_statuscolor";
	public static final String STATUS_COLOR_SERVER = "auditItem_statuscolorserver";
	/**
	 * Defaults to 15 when an insert omits it.
	 */
	public static final String AUTH = "auditItem_auth";
	public static final String PAGE = "auditItem_page";

	/**
	 * LOCAL_AUDIT_ID is nullable, so an item with no parent audit is accepted and no cascade ever
	 * reaches it. The columns are created with jump indicator before jump code before question
	 * code, which is the reverse of the constant declarations, and ALL_COLUMNS follows this
	 * created order.
	 */
	private static final String DATABASE_CREATE = "create table "
			+ TABLE_NAME
			+ "(" + _ID + " integer primary key autoincrement, " +
			AUTH + " integer default 15, " +
			CREATED_AT + " text," +
			UPDATED_AT + " text," +
			SYNC_STATUS + " integer not null default 0," +
			IS_DELETED + " integer not null default 0," +
			LOCAL_AUDIT_ID + " integer, " +
			AUDIT_ITEM_ID + " integer unique, " +
			NAME + " text," +
			STATUS + " text," +
			JUMP_INDICATOR + " text," +
			JUMP_CODE + " text," +
			QUESTION_CODE + " text," +
			STATUS_VALUE + " integer," +
			NOTES + " text," +
			REQUIREMENT + " text," +
			WEIGHT + " integer," +
			GROUPING + " text," +
			POSITION + " integer," +
			DETAILS + " text," +
			DETAILS_WITH_LINKS + " text," +
			ADDITIONAL_INFO + " text," +
			FILES_UPDATED_AT + " text," +
			URL + " text," +
			PAGE + " integer," +
			LOCAL_LIST_ASSETS_ID + " integer," +
			LOCAL_LIST_STATUS_TEXT + " text," +
			LOCAL_LIST_STATUS_COLOR + " text," +
			STATUS_COLOR_SERVER + " text," +
			" FOREIGN KEY (" + LOCAL_AUDIT_ID + ") REFERENCES " +
			AuditTable.TABLE_NAME + " (" + AuditTable._ID + ") ON DELETE CASCADE" +
			");";

	/**
	 * Lists all 29 columns in exactly the create statement's order, so a cursor index here matches
	 * the table's column position.
	 */
	public static String[] ALL_COLUMNS = {
			_ID,
			AUTH,
			CREATED_AT,
			UPDATED_AT,
			SYNC_STATUS,
			IS_DELETED,
			LOCAL_AUDIT_ID,
			AUDIT_ITEM_ID,
			NAME,
			STATUS,
			JUMP_INDICATOR,
			JUMP_CODE,
			QUESTION_CODE,
			STATUS_VALUE,
			NOTES,
			REQUIREMENT,
			WEIGHT,
			GROUPING,
			POSITION,
			DETAILS,
			DETAILS_WITH_LINKS,
			ADDITIONAL_INFO,
			FILES_UPDATED_AT,
			URL,
			PAGE,
			LOCAL_LIST_ASSETS_ID,
			LOCAL_LIST_STATUS_TEXT,
			LOCAL_LIST_STATUS_COLOR,
			STATUS_COLOR_SERVER
	};

}
