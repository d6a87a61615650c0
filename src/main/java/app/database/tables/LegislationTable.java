/*
 * Describes the schema of the local legislation table: column-name constants, the ALL_COLUMNS
 * projection in declaration order, and the create statement built from them. Unlike the facility,
 * groups, media and tasks tables, it has no AUTH column. Its MEDIA_CONTENT_ID column is a plain
 * integer with no foreign key clause, so nothing in the schema ties it to a media content row.
 */
package app.database.tables;

public class LegislationTable {

    public static final String TABLE_NAME = "legislation";

    public static final String _ID = "legislation__id";
    public static final String CREATED_AT = "legislation_createdAt";
    public static final String UPDATED_AT = "legislation_updatedAt";
    public static final String SYNC_STATUS = "legislation_syncStatus";
    public static final String IS_DELETED = "legislation_isDeleted";
    public static final String MEDIA_CONTENT_ID = "legislation_mediaContentId";
    /**
     * The strings these constants hold are the column names SQLite sees. Renaming a constant
     * leaves the schema as it is, while changing its string value changes the column itself.
     */
    public static final String Descriptionn = "legislation_descriptionn";
    public static final String FilePath = "legislation_filePath";
    public static final String LanguageCode = "legislation_languageCode";
    public static final String LegislationID = "legislation_legislationID";
    public static final String ShortName = "legislation_shortName";
    public static final String Title = "legislation_title";
    /**
     * Stored as an integer. LOCKED, just below, is declared text, so reading it back gives a
     * string, not a number.
     */
    public static final String Section_class_obligation_count = "legislation_section_class_obligation_count";
    public static final String LOCKED = "legislation_locked";
    public static final String Repeal_date = "legislation_repeal_date";
    public static final String Publication_date = "legislation_publication_date";
    public static final String First_effective_date = "legislation_first_effective_date";
    public static final String Last_mod_date = "legislation_last_mod_date";
    public static final String URL = "legislation_url";
    public static final String Alternative_media_url = "legislation_alternative_media_url";
    public static final String Alternative_link1 = "legislation_alternative_link1";
    public static final String Alternative_link2 = "legislation_alternative_link2";

    public static String[] ALL_COLUMNS = {
            _ID, CREATED_AT, UPDATED_AT, SYNC_STATUS, IS_DELETED, MEDIA_CONTENT_ID,
            Descriptionn, FilePath, LanguageCode, LegislationID, ShortName,
            Title, Section_class_obligation_count, LOCKED, Repeal_date, Publication_date,
            First_effective_date, Last_mod_date, URL, Alternative_media_url, Alternative_link1,
            Alternative_link2};

    /**
     * LegislationID is the only unique column besides the key, so a second row with the same value
     * is rejected. SYNC_STATUS and IS_DELETED are not null with default 0, and every other column
     * is nullable with no default.
     */
    private static final String DATABASE_CREATE = "create table "
            + TABLE_NAME + "("
            + _ID + " integer primary key autoincrement, "
            + CREATED_AT + " text,"
            + UPDATED_AT + " text,"
            + SYNC_STATUS + " integer not null default 0,"
            + IS_DELETED + " integer not null default 0,"
            + MEDIA_CONTENT_ID + " integer, "
            + Descriptionn + " text,"
            + FilePath + " text,"
            + LanguageCode + " text,"
            + LegislationID + " integer unique,"
            + ShortName + " text,"
            + Title + " text,"
            + Section_class_obligation_count + " integer,"
            + LOCKED + " text,"
            + Repeal_date + " text,"
            + Publication_date + " text,"
            + First_effective_date + " text,"
            + Last_mod_date + " text,"
            + URL + " text,"
            + Alternative_media_url + " text,"
            + Alternative_link1 + " text,"
            + Alternative_link2 + " text);";

}
