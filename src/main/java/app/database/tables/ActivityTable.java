/*
 * Defines the SQLite schema of the activity table as column-name constants, a create statement and
 * a column array for queries. Every name carries the "activity_" prefix, so columns stay distinct
 * when rows from several tables share one cursor.
 */
package app.database.tables;

public class ActivityTable {

	public static final String TABLE_NAME = "activity";
	/**
	 * Aliases the SQLite rowid, and autoincrement keeps the id of a deleted row from being handed
	 * out again.
	 */
	public static final String _ID = "activity__id";
	/**
	 * Server-side id. The unique constraint rejects a second row with the same id, while SQLite
	 * lets any number of rows leave it NULL.
	 */
	public static final String ActivityID = "activity_activityID";
	public static final String NAME = "activity_name";

	public static final String CREATED_AT = "activity_createdAt";
	public static final String UPDATED_AT = "activity_updatedAt";
	public static final String SYNC_STATUS = "activity_syncStatus";
	public static final String IS_DELETED = "activity_isDeleted";
	public static final String LegislationID = "activity_legislationID";
	public static final String LegislationInfoID = "activity_legislationInfoID";
	public static final String LegislationLock = "activity_legislationLock";
	public static final String REGISTER_ID = "activity_registerId";
	public static final String Notes = "activity_notes";
	public static final String SubActivity = "activity_subActivity";
	public static final String TitleOrLegislationInfoTitle = "activity_titleOrLegislationInfoTitle";

	/**
	 * An insert that omits sync status, deleted flag or legislation lock gets 0 for them, but an
	 * explicit NULL for any of the three fails its not-null constraint.
	 */
	private static final String DATABASE_CREATE = "create table "
			+ TABLE_NAME
			+ "(" + _ID + " integer primary key autoincrement, "
			+ ActivityID + " integer unique,"
			+ NAME + " text,"
			+ CREATED_AT + " text,"
			+ UPDATED_AT + " text,"
			+ SYNC_STATUS + " integer not null default 0,"
			+ IS_DELETED + " integer not null default 0,"
			+ LegislationID + " integer,"
			+ LegislationInfoID + " integer,"
			+ LegislationLock + " integer not null default 0,"
			+ REGISTER_ID + " integer,"
			+ Notes + " text,"
			+ SubActivity + " text,"
			+ TitleOrLegislationInfoTitle + " text"
			+ ");";

	public static String[] ALL_COLUMNS = {
			_ID,
			ActivityID,
			NAME,
			CREATED_AT,
			UPDATED_AT,
			SYNC_STATUS,
			IS_DELETED,
			LegislationID,
			LegislationInfoID,
			LegislationLock,
			REGISTER_ID,
			Notes,
			SubActivity,
			TitleOrLegislationInfoTitle
	};
}
