package com.belmenix.audit.database;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

/**
 * Table of corrective actions. Each belongs to an audit item through LOCAL_ITEMS_AUDIT_ID. The
 * foreign key deletes the row along with its auditItem row, but only while the helper has foreign
 * keys switched on for the connection.
 */
public class CorrectiveActionTable
{
    /** database table name */
    public static final String TABLE_NAME = "corrective_action";

    /** column definition */
    public static final String _ID = TABLE_NAME + "_" + BaseColumns._ID;
    /** auth of this belmenix json object */
    public static final String AUTH = TABLE_NAME+"_auth";
    /** action of this corrective action */
    public static final String _ACTION = TABLE_NAME + "__action";
    /** due date of this corrective action */
    public static final String _DUEDATE = TABLE_NAME + "__dueDate";
    /* updatedAt of this corrective action */
    public static final String _UPDATED_AT = TABLE_NAME + "_updatedAt";
    /* createdAt of this corrective action */
    public static final String _CREATED_AT = TABLE_NAME + "_createdAt";
    /* personne responsible id for this corrective action */
    public static final String _PERSONE_RESPONSIBLE_ID = TABLE_NAME + "_personResponsibleId";
    /* boolean value of completed for this corrective action */
    public static final String _COMPLETED = TABLE_NAME + "_completed";
    /* completion note for this corrective action */
    public static final String _COMPLETION_NOTE = TABLE_NAME + "_completionNote";
    /* url for this corrective action  */
    public static final String _URL = TABLE_NAME + "_url";
    /* status of this item with the server */
    public static final String SYNC_STATUS = TABLE_NAME + "_syncStatus";
    /* if this item has been deleted  */
    public static final String IS_DELETED = TABLE_NAME + "_isDeleted";
    /* local id of the item audit containing this corrective action  */
    public static final String LOCAL_ITEMS_AUDIT_ID = TABLE_NAME + "_localItemAuditId";
    /* server side id of correspondent corrective action after upload
     *  to server */
    public static final String CORRECTIVE_ACTION_ID = TABLE_NAME + "_correctiveActionItemId";
    /* page of this corrective action  */
    public static final String PAGE = TABLE_NAME + "_page";

    /**
     * The order here differs from DATABASE_CREATE, so read cursor columns by name, not position. A
     * new column must be added here and in DATABASE_CREATE, and needs an upgrade step in
     * NMKDatabaseHelper for databases that already exist.
     */
    public static String[] ALL_COLUMNS = {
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
            PAGE
    };

    /** Database creation sql statement */
    private static final String DATABASE_CREATE =
            "create table "
                    + TABLE_NAME + "("
                    + _ID + " integer primary key autoincrement, "
                    + AUTH + " integer default 15, "
                    + _ACTION + " text, "
                    + _DUEDATE + " text,"
                    + _UPDATED_AT + " text,"
                    + _CREATED_AT + " text,"
                    + SYNC_STATUS + " integer not null default 0,"
                    + IS_DELETED + " integer not null default 0,"
                    + _COMPLETED + " integer not null default 0,"
                    + _PERSONE_RESPONSIBLE_ID + " integer, "
                    + LOCAL_ITEMS_AUDIT_ID + " integer, "
                    + CORRECTIVE_ACTION_ID + " integer, "
                    + _COMPLETION_NOTE + " text,"
                    + _URL + " text,"
                    + PAGE + " integer, "
                    + "FOREIGN KEY (" + LOCAL_ITEMS_AUDIT_ID +") REFERENCES "
                    + "auditItem (auditItem__id)"
                    + " ON DELETE CASCADE"
                    + ");";

    /**
     * The helper creates the audit item table before this one. SQLite checks the foreign key only
     * when rows are written, so auditItem must exist by then.
     */
    public static void onCreate(SQLiteDatabase db){
        db.execSQL(DATABASE_CREATE);
    }

}
