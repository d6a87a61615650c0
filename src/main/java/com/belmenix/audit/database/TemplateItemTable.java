/*
 * Defines the SQLite schema for template items: column constants, a projection array, the table
 * statement and a secondary index, with onCreate running both statements. Each item row points at
 * its parent template through LOCAL_TEMPLATE_ID, declared as a foreign key to the template table's
 * local _ID with ON DELETE CASCADE. The index on that column serves lookups of all items belonging
 * to one template.
 */
package com.belmenix.audit.database;

import android.database.sqlite.SQLiteDatabase;

public class TemplateItemTable {

	public static final String TABLE_NAME = "templateItem";
	public static final String _ID = "templateItem__id";
	public static final String TEMPLATE_ITEM_ID = "templateItem_templateItemId";
	public static final String LOCAL_TEMPLATE_ID = "templateItem_localTemplateId";
	public static final String NAME = "templateItem_name";
	public static final String STATUS = "templateItem_status";
	public static final String JUMP_INDICATOR = "templateItem_jumpindicator";
	public static final String JUMP_CODE = "templateItem_jumpcode";
	public static final String QUESTION_CODE = "templateItem_questioncode";
	public static final String STATUS_VALUE = "templateItem_statusValue";
	public static final String NOTES = "templateItem_notes";
	public static final String REQUIREMENT = "templateItem_requirement";
	public static final String WEIGHT = "templateItem_weight";
	public static final String GROUPING = "templateItem_grouping";
	public static final String POSITION = "templateItem_position";
	public static final String DETAILS = "templateItem_details";
	public static final String DETAILS_WITH_LINKS = "templateItem_detailsWithLinks";
	public static final String ADDITIONAL_INFO = "templateItem_additionalInfo";
	public static final String FILES_UPDATED_AT = "templateItem_filesUpdatedAt";
	public static final String URL = "templateItem_url";
	public static final String SYNC_STATUS = "templateItem_syncStatus";
	public static final String IS_DELETED = "templateItem_isDeleted";
	public static final String UPDATED_AT = "templateItem_updatedAt";
	public static final String CREATED_AT = "templateItem_createdAt";
	public static final String PAGE = "templateItem_page";
	public static final String LOCAL_LIST_STATUS_TEXT = "templateItem_statustext";
	public static final String LOCAL_LIST_STATUS_COLOR = "templateItem_statuscolor";
	static final String AUTH = "templateItem_auth";

	/**
	 * Cursor indexes follow this array's order, which matches the order in which the table
	 * declares its columns, so position-based reads line up with the schema.
	 */
	public static String[] ALL_COLUMNS = new String[] { _ID, AUTH, CREATED_AT, UPDATED_AT, SYNC_STATUS, IS_DELETED,
			LOCAL_TEMPLATE_ID, TEMPLATE_ITEM_ID, NAME, STATUS, JUMP_INDICATOR, JUMP_CODE, QUESTION_CODE, STATUS_VALUE,
			NOTES, REQUIREMENT, WEIGHT, GROUPING, POSITION, DETAILS, DETAILS_WITH_LINKS, ADDITIONAL_INFO,
			FILES_UPDATED_AT, URL, PAGE, LOCAL_LIST_STATUS_TEXT, LOCAL_LIST_STATUS_COLOR };
	
	/**
	 * TEMPLATE_ITEM_ID is unique but nullable. SQLite treats NULLs as distinct, so many rows may
	 * lack it, while a second row with the same non-null value fails to insert. Deleting a
	 * template removes its items only when foreign-key enforcement is switched on for the
	 * connection, since SQLite leaves it off by default.
	 */
	private static final String DATABASE_CREATE = "create table " + TABLE_NAME + "(" + 
    		_ID + " integer primary key autoincrement, " + 
    		AUTH + " integer default 15, " + 
    		CREATED_AT + " text," +
    		UPDATED_AT + " text," +
    		SYNC_STATUS + " integer not null default 0,"
    		+ IS_DELETED + " integer not null default 0,"
    		+ LOCAL_TEMPLATE_ID + " integer, " 
    		+ TEMPLATE_ITEM_ID + " integer unique, " 
    		+ NAME + " text,"
    		+ STATUS + " text,"
    		+ JUMP_INDICATOR + " text,"
    		+ JUMP_CODE + " text,"
    		+ QUESTION_CODE + " text,"
    		+ STATUS_VALUE + " integer,"
    		+ NOTES + " text,"
    		+ REQUIREMENT + " text,"
    		+ WEIGHT + " integer,"
    		+ GROUPING + " text,"
    		+ POSITION + " integer,"
    		+ DETAILS + " text,"
    		+ DETAILS_WITH_LINKS + " text,"
    		+ ADDITIONAL_INFO + " text,"
    		+ FILES_UPDATED_AT + " text,"
    		+ URL + " text,"
    		+ PAGE + " integer," 
    		+ LOCAL_LIST_STATUS_TEXT + " text,"
    		+ LOCAL_LIST_STATUS_COLOR + " text, " + 
    		"FOREIGN KEY ("+ LOCAL_TEMPLATE_ID +") REFERENCES " + TemplateTable.TABLE_NAME + " (" + TemplateTable._ID + ") ON DELETE CASCADE" + 
    		");";
    
	  // Create index
	  static final String DATABASE_CREATE_INDEX = "CREATE INDEX " + LOCAL_TEMPLATE_ID 
		  	+ " ON " + TABLE_NAME + " (" + LOCAL_TEMPLATE_ID + ");";
    
    
    /**
     * The table statement must run before the index statement, because CREATE INDEX fails on a
     * table that does not exist yet. The index takes its name from the column name, so it would
     * clash with any other index already using that name.
     */
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
        database.execSQL(DATABASE_CREATE_INDEX);
    }

	
	
}
