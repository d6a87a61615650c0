/*
 * Defines the SQLite schema for audits, the parent table whose _ID is referenced by audit items
 * and custom fields. The class holds column-name constants, a create statement that links each
 * audit to a facility row, and a column list for queries. onCreate runs the statement.
 */
package com.belmenix.audit.database;

import android.database.sqlite.SQLiteDatabase;

public class AuditTable {

	public static final String TABLE_NAME = "audit";

	public static final String _ID = TABLE_NAME + "__id";
	public static final String AUTH = TABLE_NAME + "_auth";
	public static final String CREATED_AT = TABLE_NAME + "_createdAt";
	public static final String UPDATED_AT = TABLE_NAME + "_updatedAt";
	public static final String SYNC_STATUS = TABLE_NAME + "_syncStatus";
	public static final String IS_DELETED = TABLE_NAME + "_isDeleted";

	public static final String LOCAL_FACILITY_ID = TABLE_NAME + "_localFacilityId";
	public static final String LOCAL_AUDITOR_ID = TABLE_NAME + "_localAuditorId";
	public static final String TEMPLATE_ID = TABLE_NAME + "_templateId";
	public static final String AUDITOR_ID = TABLE_NAME + "_auditorId";
	/**
	 * Made unique in the create statement, so there is at most one local row per server audit id;
	 * null may appear more than once.
	 */
	public static final String AUDIT_ID = TABLE_NAME + "_auditId";
	public static final String DATE = TABLE_NAME + "_date";
	public static final String LANGUAGE = TABLE_NAME + "_language";
	public static final String TITLE = TABLE_NAME + "_title";
	public static final String SCOPE = TABLE_NAME + "_scope";
	public static final String STATUSES = TABLE_NAME + "_statuses";
	public static final String STATE = TABLE_NAME + "_state";
	public static final String COMPLETED_AT = TABLE_NAME + "_completedAt";
	public static final String ARCHIVED = TABLE_NAME + "_archived";
	public static final String URL = TABLE_NAME + "_url";
	public static final String REPORT_URL = TABLE_NAME + "_reportUrl";
	public static final String PAGE = TABLE_NAME + "_page";
    public static final String SIGNATURE_BASE_64 = TABLE_NAME + "_signatureBase64";
    /**
     * The stored column name is "audit_cutom_label", so raw SQL must use this constant rather than
     * a spelled-out name.
     */
    public static final String CUSTOM_LABEL = TABLE_NAME + "_cutom_label";
	public static final String OBLIGATION_ID = TABLE_NAME + "_obligationID";

	/**
	 * ARCHIVED defaults to 0, as do SYNC_STATUS and IS_DELETED. Only LOCAL_FACILITY_ID has a
	 * foreign key, and its cascade applies only when foreign keys are enforced. LOCAL_AUDITOR_ID
	 * and TEMPLATE_ID are unchecked integers.
	 */
	private static final String DATABASE_CREATE = "create table "
			+ TABLE_NAME + "(" 
					+ _ID + " integer primary key autoincrement, "	
					+ AUTH + " integer default 15,"
					+ CREATED_AT + " text,"
                    + UPDATED_AT + " text,"
					+ SYNC_STATUS + " integer not null default 0,"
					+ IS_DELETED + " integer not null default 0,"
					
					+ LOCAL_FACILITY_ID + " integer, "
					+ LOCAL_AUDITOR_ID + " integer, "
					+ TEMPLATE_ID + " integer, "
					+ AUDITOR_ID + " integer, "
					+ AUDIT_ID + " integer unique, "
					+ DATE + " text,"
					+ LANGUAGE + " text,"					
					+ TITLE + " text,"
					+ SCOPE + " text,"
					+ STATUSES + " text,"
					+ STATE + " text,"
					+ COMPLETED_AT + " text,"
					+ ARCHIVED + " integer default 0,"
					+ URL + " text,"
					+ REPORT_URL + " text,"
					+ PAGE + " integer,"
					+ OBLIGATION_ID + " integer,"
					+ SIGNATURE_BASE_64 + " text,"
                    + CUSTOM_LABEL + " text,"

					+ " FOREIGN KEY (" + LOCAL_FACILITY_ID + ") REFERENCES "
						+ "facility" + " (" + "facility__id" + ") ON DELETE CASCADE"
			+ ");";

	/**
	 * Lists all 25 columns in create-statement order, so cursor indexes built from this array
	 * match the schema.
	 */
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
        CUSTOM_LABEL
	};

	/**
	 * A plain create table throws if the table already exists, so this belongs only in first-time
	 * database setup.
	 */
	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}
	
}
