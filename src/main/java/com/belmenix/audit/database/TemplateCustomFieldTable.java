/*
 * Defines the templateCustomField table, which holds names tied to a local template row. It is
 * keyed on the pair of template id and name, so one template cannot hold the same name twice, and
 * inserting a duplicate pair raises a constraint error.
 */
package com.belmenix.audit.database;

import android.database.sqlite.SQLiteDatabase;

public class TemplateCustomFieldTable {
	public static final String TABLE_NAME = "templateCustomField";
	public static final String LOCAL_TEMPLATE_ID = "templateCustomField_localTemplateId";
	public static final String NAME = "templateCustomField_name";

	public static String[] ALL_COLUMNS = new String[] { LOCAL_TEMPLATE_ID, NAME };

	private static final String DATABASE_CREATE = "create table " + TABLE_NAME + "(" + LOCAL_TEMPLATE_ID
			+ " integer references " + TemplateTable.TABLE_NAME + " (" + TemplateTable._ID
			+ ") on delete cascade, " + NAME + " text not null, " + "primary key (" + LOCAL_TEMPLATE_ID + ", " + NAME
			+ ")" + ");";
	

	public static void onCreate(SQLiteDatabase database) {
	    database.execSQL(DATABASE_CREATE);
	  }
}
