/*
 * Defines the SQLite schema for corrective actions, each tied to an audit item by
 * LOCAL_ITEMS_AUDIT_ID through a cascading foreign key. Deleting the audit item row, or an audit
 * whose delete cascades to it, removes its corrective actions while SQLite foreign-key enforcement
 * is on.
 */
package app.database.tables;

public class CorrectiveActionTable {

	public static final String TABLE_NAME = "corrective_action";
	public static final String _ID = "corrective_action__id";
	public static final String _ACTION = "corrective_action__action";
	public static final String _DUEDATE = "corrective_action__dueDate";
	public static final String _UPDATED_AT = "corrective_action_updatedAt";
	public static final String _CREATED_AT = "corrective_action_createdAt";
	public static final String _PERSONE_RESPONSIBLE_ID =
			"corrective_action_personResponsibleId";
	public static final String _COMPLETED = "corrective_action_completed";
	public static final String _COMPLETION_NOTE =
			"corrective_action_completionNote";
	public static final String _URL = "corrective_action_url";
	public static final String SYNC_STATUS = "corrective_action_syncStatus";
	public static final String IS_DELETED = "corrective_action_isDeleted";
	public static final String LOCAL_ITEMS_AUDIT_ID = "corrective_action_localItemAuditId";
	public static final String AUTH = "corrective_action_auth";
	/**
	 * Unlike the server ids in the audit, audit item and asset tables, this one has no unique
	 * constraint, so several rows may carry the same id.
	 */
	public static final String CORRECTIVE_ACTION_ID = "corrective_action_correctiveActionItemId";
	public static final String PAGE = "corrective_action_page";
	public static final String _NOTE_REQUIRED = "corrective_action_note_required";

	/**
	 * _COMPLETED and _NOTE_REQUIRED default to 0 and reject an explicit NULL. The foreign-key
	 * clause follows all column definitions.
	 */
	private static final String DATABASE_CREATE = "create table "
			+ TABLE_NAME
			+ "(" + _ID + " integer primary key autoincrement, " +
			AUTH + " integer default 15, " +
			_ACTION + " text, " +
			_DUEDATE + " text," +
			_UPDATED_AT + " text," +
			_CREATED_AT + " text," +
			SYNC_STATUS + " integer not null default 0," +
			IS_DELETED + " integer not null default 0," +
			_COMPLETED + " integer not null default 0," +
			_PERSONE_RESPONSIBLE_ID + " integer, " +
			LOCAL_ITEMS_AUDIT_ID + " integer, " +
			CORRECTIVE_ACTION_ID + " integer, " +
			_COMPLETION_NOTE + " text," +
			_URL + " text," +
			PAGE + " integer," +
			_NOTE_REQUIRED + " integer not null default 0," +
			" FOREIGN KEY (" + LOCAL_ITEMS_AUDIT_ID + ") REFERENCES " +
			AuditItemTable.TABLE_NAME + " (" + AuditItemTable._ID + ") ON DELETE CASCADE" +
			");";

	/**
	 * AUTH sits 13th here but 2nd in the table, so read cursor values by name rather than by
	 * create-statement position.
	 */
	public static String[] ALL_COLUMNS = new String[]{
			_ID,
			_ACTION,
			_DUEDATE,
			_UPDATED_AT,
			_CREATED_AT,
			_PERSONE_RESPONSIBLE_ID,
			_COMPLETED,
			_COMPLETION_NOTE,
			_URL,
			SYNC_STATUS,
			IS_DELETED,
			LOCAL_ITEMS_AUDIT_ID,
			AUTH,
			CORRECTIVE_ACTION_ID,
			PAGE,
			_NOTE_REQUIRED
	};
}
