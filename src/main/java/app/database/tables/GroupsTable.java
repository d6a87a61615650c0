/*
 * Defines the groups table schema: prefixed column-name constants, the ALL_COLUMNS projection in
 * declaration order, and the create statement built from the same constants.
 */
package app.database.tables;

public class GroupsTable {
    public static final String TABLE_NAME = "groups";

    public static final String _ID = "groups__id";
    public static final String AUTH = "groups_auth";
    public static final String CREATED_AT = "groups_createdAt";
    public static final String UPDATED_AT = "groups_updatedAt";
    public static final String SYNC_STATUS = "groups_syncStatus";
    public static final String IS_DELETED = "groups_isDeleted";

    public static final String GROUP_ID = "groups_groupId";
    public static final String NAME = "groups_name";
    public static final String VIRTUAL_GROUP = "groups_virtual_group";
    public static final String PAGE = "groups_page";

    public static String[] ALL_COLUMNS = {
            _ID, AUTH, CREATED_AT, UPDATED_AT, SYNC_STATUS, IS_DELETED,
            GROUP_ID, NAME, VIRTUAL_GROUP, PAGE};

    /**
     * NAME is not null, so an insert without a name fails. GROUP_ID is unique, so a duplicate is
     * rejected. When omitted, AUTH falls back to 15, and SYNC_STATUS and IS_DELETED fall back to
     * 0.
     */
    private static final String DATABASE_CREATE = "create table "
            + TABLE_NAME + "("
            + _ID + " integer primary key autoincrement, "
            + AUTH + " integer default 15, "
            + CREATED_AT + " text,"
            + UPDATED_AT + " text,"
            + SYNC_STATUS + " integer not null default 0,"
            + IS_DELETED + " integer not null default 0,"
            + GROUP_ID + " integer unique,"
            + NAME + " text not null,"
            + VIRTUAL_GROUP + " integer,"
            + PAGE + " integer);";


}
