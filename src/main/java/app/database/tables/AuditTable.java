/*
 * Defines the SQLite schema for audits: "audit_" column constants, a create statement, and a
 * projection array in the same order. An audit row can belong to a facility through
 * LOCAL_FACILITY_ID. When the facility row is deleted, its cascading foreign key removes the audit
 * and, through AuditItemTable, the audit's items, provided SQLite foreign-key enforcement is on.
 */
package app.database.tables;

public class AuditTable {

	public static final String TABLE_NAME = "audit";
	public static final String _ID = "audit__id";
	public static final String CREATED_AT = "audit_createdAt";
	public static final String UPDATED_AT = "audit_updatedAt";
	public static final String SYNC_STATUS = "audit_syncStatus";
	public static final String IS_DELETED = "audit_isDeleted";
	public static final String LOCAL_FACILITY_ID = "audit_localFacilityId";
	public static final String LOCAL_AUDITOR_ID = "audit_localAuditorId";
	public static final String TEMPLATE_ID = "audit_templateId";
	public static final String AUDITOR_ID = "audit_auditorId";
	/**
	 * Server-side audit id. It is unique, so saving a second row with the same non-null id fails,
	 * while any number of rows may leave it NULL.
	 */
	public static final String AUDIT_ID = "audit_auditId";
	public static final String DATE = "audit_date";
	public static final String LANGUAGE = "audit_language";
	public static final String TITLE = "audit_title";
	public static final String SCOPE = "audit_scope";
	public static final String STATUSES = "audit_statuses";
	public static final String STATE = "audit_state";
	public static final String COMPLETED_AT = "audit_completedAt";
	/**
	 * Defaults to 0 when omitted, but unlike the sync and deleted flags it may be stored as NULL.
	 */
	public static final String ARCHIVED = "audit_archived";
	public static final String URL = "audit_url";
	public static final String REPORT_URL = "audit_reportUrl";
	public static final String AUTH = "audit_auth";
	public static final String PAGE = "audit_page";
	public static final String OBLIGATION_ID = "audit_obligationID";
	/**
	 * Text column, so any query projecting ALL_COLUMNS reads the full signature string with each
	 * row.
	 */
	public static final String SIGNATURE_BASE_64 = "audit_signatureBase64";
	public static final String CUSTOM_LABEL = "audit_cutom_label";
	public static final String FACILITY_ASSET_ID = "audit_facilityAssetId";

	/**
	 * Only LOCAL_FACILITY_ID has a foreign key. LOCAL_AUDITOR_ID, TEMPLATE_ID, FACILITY_ASSET_ID
	 * and OBLIGATION_ID are plain integers that SQLite does not check.
	 */
	private static final String DATABASE_CREATE = "create table "
			+ TABLE_NAME
			+ "(" + _ID + " integer primary key autoincrement, " +
			AUTH + " integer default 15," +
			CREATED_AT + " text," +
			UPDATED_AT + " text," +
			SYNC_STATUS + " integer not null default 0," +
			IS_DELETED + " integer not null default 0," +
			LOCAL_FACILITY_ID + " integer, " +
			LOCAL_AUDITOR_ID + " integer, " +
			TEMPLATE_ID + " integer, " +
			AUDITOR_ID + " integer, " +
			AUDIT_ID + " integer unique, " +
			DATE + " text," +
			LANGUAGE + " text," +
			TITLE + " text," +
			SCOPE + " text," +
			STATUSES + " text," +
			STATE + " text," +
			COMPLETED_AT + " text," +
			ARCHIVED + " integer default 0," +
			URL + " text," +
			REPORT_URL + " text," +
			PAGE + " integer," +
			OBLIGATION_ID + " integer," +
			SIGNATURE_BASE_64 + " text," +
			CUSTOM_LABEL + " text," +
			FACILITY_ASSET_ID + " integer," +
			" FOREIGN KEY (" + LOCAL_FACILITY_ID + ") REFERENCES " +
			"facility" + " (" + "facility__id" + ") ON DELETE CASCADE" +
			");";

	public static String[] ALL_COLUMNS = {
			_ID,
			AUTH,
			CREATED_AT,
			UPDATED_AT,
			SYNC_STATUS,
			IS_DELETED,
			LOCAL_FACILITY_ID,
			LOCAL_AUDITOR_ID,
			TEMPLATE_ID,
			AUDITOR_ID,
			AUDIT_ID,
			DATE,
			LANGUAGE,
			TITLE,
			SCOPE,
			STATUSES,
			STATE,
			COMPLETED_AT,
			ARCHIVED,
			URL,
			REPORT_URL,
			PAGE,
			OBLIGATION_ID,
			SIGNATURE_BASE_64,
			CUSTOM_LABEL,
			FACILITY_ASSET_ID
	};
}
