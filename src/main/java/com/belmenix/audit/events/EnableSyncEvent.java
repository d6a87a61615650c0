/*
 * Holds a database handle together with an old and a new version number. They are set either all
 * at once by the three-argument constructor or one by one through the setters after the
 * no-argument constructor.
 */
package com.belmenix.audit.events;

import android.database.sqlite.SQLiteDatabase;

public class EnableSyncEvent {

	int oldVersionDatabse;
	
	int newVersionDatabase;
	
	SQLiteDatabase database;
	
	public EnableSyncEvent(SQLiteDatabase _database, int oldVersionDatabse, int newVersionDatabase) {
		this.oldVersionDatabse =oldVersionDatabse;
		this.newVersionDatabase = newVersionDatabase;
		this.database = _database;
	}
	
	/**
	 * Leaves the database null and both version numbers zero until the setters are called.
	 */
	public EnableSyncEvent() {
	}

	public SQLiteDatabase getDatabase() {
		return database;
	}

	public void setDatabase(SQLiteDatabase database) {
		this.database = database;
	}

	public int getNewVersionDatabase() {
		return newVersionDatabase;
	}

	public void setNewVersionDatabase(int newVersionDatabase) {
		this.newVersionDatabase = newVersionDatabase;
	}

	public int getOldVersionDatabse() {
		return oldVersionDatabse;
	}

	public void setOldVersionDatabse(int oldVersionDatabse) {
		this.oldVersionDatabse = oldVersionDatabse;
	}
	
	
}
