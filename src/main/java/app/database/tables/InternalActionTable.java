/*
 * Describes the local internal action table: prefixed column-name constants, the ALL_COLUMNS
 * projection, and the create statement. Besides its own fields, the table links each action to
 * rows in four other tables through id columns declared as foreign keys, so deleting those rows
 * can reach back into this table. The statement says create table if not exists, so running it
 * again on an existing database leaves the table as it is.
 */
package app.database.tables;

public class InternalActionTable {

    public static final String TABLE_NAME = "internalaction";
    /**
     * Local autoincrement key. ACTION_ID is a separate column with no uniqueness rule, so several
     * local rows can hold the same value.
     */
    public static final String _ID = "internalaction__id";
    public static final String AUTH = "internalaction_auth";
    /**
     * Stored as text, like ACTION_CREATED_AT and ACTION_UPDATED_AT below; those two are separate
     * columns, so writing one pair leaves the other untouched.
     */
    public static final String UPDATED_AT = "internalaction_updatedAt";
    public static final String CREATED_AT = "internalaction_createdAt";
    public static final String SYNC_STATUS = "internalaction_syncStatus";
    public static final String IS_DELETED = "internalaction_isDeleted";

    public static final String ACTION_ID = "internalaction_actionId";
    public static final String TITLE = "internalaction_title";
    public static final String DUE_DATE = "internalaction_dueDate";
    public static final String NOTE = "internalaction_note";
    public static final String RESPONSIBLE_GROUP_ID = "internalaction_responsibleGroupId";
    public static final String CREATED_BY_ID = "internalaction_createdById";
    public static final String FACILITY_ID = "internalaction_facilityId";
    public static final String FACILITY_ASSET_ID = "internalaction_facilityAssetId";
    /**
     * FREQUENCY_COUNT and FREQUENCY_UNIT are integer columns and RECURRENCE_END_DATE is text. None
     * has a default, so each reads back as null when an insert leaves it out.
     */
    public static final String FREQUENCY_COUNT = "internalaction_frequencyCount";
    public static final String FREQUENCY_UNIT = "internalaction_frequencyUnit";
    public static final String RECURRENCE_END_DATE = "internalaction_recurrenceEndDate";
    public static final String ORIGINAL_TYPE = "internalaction_originalType";
    public static final String ASSIGNED_BY_ID = "internalaction_assignedById";
    public static final String COMPANY_ID = "internalaction_companyId";
    /**
     * COMPLETED is a nullable integer with no default. COMPLETED_AT is declared integer, while the
     * other date columns in this table are text.
     */
    public static final String COMPLETED = "internalaction_completed";
    public static final String COMPLETED_AT = "internalaction_completedAt";
    public static final String ACTION_CREATED_AT = "internalaction_actionCreatedAt";
    public static final String ACTION_UPDATED_AT = "internalaction_actionUpdatedAt";
    public static final String COMPLETION_NOTE = "internalaction_completionNote";
    /**
     * Each of these four columns holds a single integer and is tied by a foreign key to the _id
     * column of another table. TAGS_IDS and TEMPLATES_IDS below are plain text with no such link.
     */
    public static final String COMPANY_TEMPLATE_IDS = "internalaction_companyTemplateIds";
    public static final String DEPARTMENT_TAG_IDS = "internalaction_departmentTagIds";
    public static final String ACTIVITY_SECTION_IDS = "internalaction_activitySectionIds";
    public static final String ACTIVITY_IDS = "internalaction_activityIds";
    public static final String TAGS_IDS = "internalaction_tagsTds";
    public static final String TEMPLATES_IDS = "internalaction_templatesIds";
    public static final String NOTE_REQUIRED = "internalaction_noterequired";


    /**
     * Holds every column in declaration order, so it serves as a full projection for queries.
     */
    public static String ALL_COLUMNS[] = {
            _ID, AUTH, UPDATED_AT, CREATED_AT, SYNC_STATUS, IS_DELETED, ACTION_ID,
            TITLE, DUE_DATE, NOTE, RESPONSIBLE_GROUP_ID, CREATED_BY_ID,
            FACILITY_ID, FACILITY_ASSET_ID, FREQUENCY_COUNT, FREQUENCY_UNIT,
            RECURRENCE_END_DATE, ORIGINAL_TYPE, ASSIGNED_BY_ID, COMPANY_ID,
            COMPLETED, COMPLETED_AT, ACTION_CREATED_AT, ACTION_UPDATED_AT,
            COMPLETION_NOTE, COMPANY_TEMPLATE_IDS, DEPARTMENT_TAG_IDS,
            ACTIVITY_SECTION_IDS, ACTIVITY_IDS, TAGS_IDS, TEMPLATES_IDS,
            NOTE_REQUIRED};


    /**
     * Each foreign key is declared ON DELETE CASCADE. When SQLite foreign key enforcement is on,
     * deleting a referenced row in companyTemplateId, departmentTagId, actionSectionId or actionId
     * also deletes each internal action pointing at it. The referenced table and column names are
     * written as literals, not taken from other table classes, so renaming those tables means
     * editing these strings too.
     */
    private static final String DATABASE_CREATE = "create table if not exists "
            + TABLE_NAME + "("
            + _ID + " integer primary key autoincrement, "
            + AUTH + " integer default 15, "
            + UPDATED_AT + " text, "
            + CREATED_AT + " text,"
            + SYNC_STATUS + " integer not null default 0,"
            + IS_DELETED + " integer not null default 0,"
            + ACTION_ID + " integer, "
            + TITLE + " text, "
            + DUE_DATE + " text,"
            + NOTE + " text,"
            + RESPONSIBLE_GROUP_ID + " integer,"
            + CREATED_BY_ID + " integer, "
            + FACILITY_ID + " integer, "
            + FACILITY_ASSET_ID + " integer, "
            + FREQUENCY_COUNT + " integer, "
            + FREQUENCY_UNIT + " integer, "
            + RECURRENCE_END_DATE + " text, "
            + ORIGINAL_TYPE + " text, "
            + ASSIGNED_BY_ID + " integer, "
            + COMPANY_ID + " integer, "
            + COMPLETED + " integer, "
            + COMPLETED_AT + " integer, "
            + ACTION_CREATED_AT + " text, "
            + ACTION_UPDATED_AT + " text, "
            + COMPLETION_NOTE + " text,"
            + COMPANY_TEMPLATE_IDS + " integer, "
            + DEPARTMENT_TAG_IDS + " integer, "
            + ACTIVITY_SECTION_IDS + " integer, "
            + ACTIVITY_IDS + " integer, "
            + TAGS_IDS + " text, "
            + TEMPLATES_IDS + " text, "
            + NOTE_REQUIRED + " integer, "
            + " FOREIGN KEY " + "(" + COMPANY_TEMPLATE_IDS + ")" + " REFERENCES " + "companyTemplateId" + " ("
            + "companyTemplateId__id" + ")" + " ON DELETE CASCADE"
            + " FOREIGN KEY " + "(" + DEPARTMENT_TAG_IDS + ")" + " REFERENCES " + "departmentTagId" + " ("
            + "departmentTagId__id" + ")" + " ON DELETE CASCADE"
            + " FOREIGN KEY " + "(" + ACTIVITY_SECTION_IDS + ")" + " REFERENCES " + "actionSectionId" + " ("
            + "actionSectionId__id" + ")" + " ON DELETE CASCADE"
            + " FOREIGN KEY " + "(" + ACTIVITY_IDS + ")" + " REFERENCES " + "actionId" + " ("
            + "actionId__id" + ")" + " ON DELETE CASCADE" + ");";
}
