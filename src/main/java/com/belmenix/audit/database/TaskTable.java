/*
 * Defines the SQLite schema for the tasks table: column-name constants, a projection array and the
 * CREATE TABLE statement that onCreate runs against a database being created. Every column name
 * carries the "tasks_" prefix, so a cursor joining this table with others never sees two columns
 * with the same name. Code that builds queries with these constants picks up any rename made here,
 * but a database already created keeps the old column name.
 */
package com.belmenix.audit.database;

import android.database.sqlite.SQLiteDatabase;

public class TaskTable {
	public static final String TABLE_NAME = "tasks";
	public static final String _ID = "tasks__id";
	public static final String TASK_ID = "tasks_taskId";
	public static final String TASK_TYPE = "tasks_type";
	public static final String TASK_DATE = "tasks_date";
	public static final String TASK_FACILITY_ID = "tasks_facilityId";
	public static final String _COMPLETED = "tasks_completed";
	public static final String _PERSONE_RESPONSIBLE_ID = "tasks_personResponsibleId";
	public static final String TASK_TITLE = "tasks_title";
	public static final String SYNC_STATUS = "tasks_syncStatus";
	public static final String IS_DELETED = "tasks_isDeleted";
	public static final String _UPDATED_AT = "tasks_updatedAt";
	public static final String _CREATED_AT = "tasks_createdAt";
	public static final String TASK_ORIGNAL_ID = "tasks_originalid";
	public static final String TASK_ORIGINLA_TEMPLATE_ID = "tasks_originaltemplate_id";
	public static final String ORIGNLA_COMPLETED = "tasks_originalcompleted";
	public static final String ORIGNLA_INCIDENTID = "tasks_originalincident_id";
	public static final String TASK_ORIGINAL_ACTION = "tasks_originalaction";
	public static final String TASK_ORIGINLA_DUE_DATE = "tasks_originalduedate";
	public static final String ORIGNLA_DESCRIPTION = "tasks_originaldescription";
	public static final String PAGE = "tasks_page";
	static final String AUTH = "tasks_auth";

	/**
	 * Cursor column indexes follow this array's order, not the table's declaration order. For
	 * example, PAGE is last here but is declared before TASK_ORIGNAL_ID in the table, so
	 * index-based reads must use the positions here.
	 */
	public static String[] ALL_COLUMNS = new String[] { _ID, AUTH, _UPDATED_AT, _CREATED_AT, SYNC_STATUS, IS_DELETED,
			TASK_ID, TASK_TYPE, TASK_DATE, SYNC_STATUS, _COMPLETED, _PERSONE_RESPONSIBLE_ID, TASK_FACILITY_ID,
			TASK_TITLE, TASK_ORIGNAL_ID, TASK_ORIGINLA_TEMPLATE_ID, ORIGNLA_COMPLETED, ORIGNLA_INCIDENTID,
			TASK_ORIGINAL_ACTION, TASK_ORIGINLA_DUE_DATE, ORIGNLA_DESCRIPTION, PAGE };
	
	
	/**
	 * SYNC_STATUS, IS_DELETED and _COMPLETED are not null with default 0, so an insert that omits
	 * them stores 0 rather than failing, and AUTH defaults to 15. TASK_ID and the other id columns
	 * carry no unique or foreign-key constraint, so repeated ids are stored as given.
	 */
	private static final String DATABASE_CREATE = 
        		"create table " + TABLE_NAME + "("
            		+ _ID + " integer primary key autoincrement, "
            		+ AUTH + " integer default 15, " 
            		+ _UPDATED_AT + " text,"
            		+ _CREATED_AT + " text,"
            		+ SYNC_STATUS + " integer not null default 0,"
            		+ IS_DELETED + " integer not null default 0,"
            		+ TASK_ID + " integer,"
            		+ TASK_TYPE + " text, "
            		+ TASK_DATE + " text,"
            		+ _COMPLETED + " integer not null default 0,"
            		+ _PERSONE_RESPONSIBLE_ID + " integer, "
            		+ TASK_FACILITY_ID + " integer, "
            		+ TASK_TITLE + " text,"
            		+ PAGE + " integer,"
            		+ TASK_ORIGNAL_ID + " integer,"
            		+ TASK_ORIGINLA_TEMPLATE_ID + " integer,"
            		+ ORIGNLA_COMPLETED + " integer,"
            		+ ORIGNLA_INCIDENTID + " integer,"
            		+ TASK_ORIGINAL_ACTION + " text,"
            		+ TASK_ORIGINLA_DUE_DATE + " text,"
            		+ ORIGNLA_DESCRIPTION + " text" +  ");";
	
	/**
	 * Has no IF NOT EXISTS, so running it where a tasks table already exists throws SQLException.
	 */
	public static void onCreate(SQLiteDatabase database) {
	    database.execSQL(DATABASE_CREATE);	
	  }
	 
}
