/*
 * Defines a small table of media content entries, each with a required, unique PATH and an ETAG
 * that is unique when present.
 */
package app.database.tables;

public class MediaContentTable {

    public static final String TABLE_NAME = "mediaContent";
    public static final String _ID = "mediaContent__id";
    public static final String PATH = "mediaContent_path";
    public static final String ETAG = "mediaContent_eTag";

    public static String[] ALL_COLUMNS = {_ID,PATH,ETAG};

    /**
     * A unique column in SQLite still accepts several nulls, so any number of rows may lack an
     * ETAG.
     */
    private static final String DATABASE_CREATE = "create table "
            + TABLE_NAME + "("
            + _ID + " integer primary key autoincrement, "
            + PATH + " text not null unique,"
            + ETAG + " text unique);";


}
