/*
 * Holds one legislation record in three forms. The first is JSON mapped by Gson through the field
 * annotations. The second is rows in a local table whose columns all start with "legislation_",
 * read by the Cursor constructor and written by populateContentValues. The third is a Parcel,
 * filled by writeToParcel and read back by readFromParcel. All of these paths share the same
 * private fields plus the created, updated and deleted values held by the superclass. The Parcel
 * layout and the column names must stay matched between each writer and its reader. A few helpers
 * derive a storage document URL and purchase inquiry text from the stored values.
 */
package com.belmenix.audit.models.remote;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.MimeTypeMap;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedHashMap;

/**
 * Inherits setCreatedAt, setUpdatedAt, setIsDeleted and the parcel and content-value hooks from
 * RemoteObjectWithAuth, and overrides those hooks to add the legislation fields after the
 * superclass's own data.
 */
public class RemoteActivityLegislation extends RemoteObjectWithAuth implements Parcelable {

    /**
     * The single entry is both the key used by getIdentifiers and the table column that holds the
     * legislation id, so renaming it means changing the column name too.
     */
    public static final String[] IDENTIFIERS = new String[]{
            "legislation_legislationID"
    };
    /**
     * Android calls this when rebuilding objects from a Parcel; single objects go through the
     * Parcel constructor, and arrays are created empty for the framework to fill.
     */
    public static Creator<RemoteActivityLegislation> CREATOR = new Creator<RemoteActivityLegislation>() {

        @Override
        public RemoteActivityLegislation createFromParcel(Parcel source) {
            return new RemoteActivityLegislation(source);
        }

        @Override
        public RemoteActivityLegislation[] newArray(int size) {
            return new RemoteActivityLegislation[size];
        }
    };
    /**
     * SerializedName ties each field to its JSON key. Expose only matters when the Gson instance
     * requires it, in which case localFilePath and mediaContentId, which lack it, are skipped.
     */
    @Expose
    @SerializedName("legislation_id")
    private Long legislation_id;
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("language_code")
    private String language_code;
    @Expose
    @SerializedName("short_name")
    private String short_name;
    /**
     * The JSON key is "description" while the field and its table column are spelled
     * "descriptionn", so both spellings must be kept when renaming.
     */
    @Expose
    @SerializedName("description")
    private String descriptionn;
    @Expose
    @SerializedName("section_class_obligation_count")
    private Long section_class_obligation_count;
    @Expose
    @SerializedName("locked")
    private String locked;
    @Expose
    @SerializedName("repeal_date")
    private String repeal_date;
    @Expose
    @SerializedName("publication_date")
    private String publication_date;
    @Expose
    @SerializedName("first_effective_date")
    private String first_effective_date;
    @Expose
    @SerializedName("last_mod_date")
    private String last_mod_date;
    @Expose
    @SerializedName("url")
    private String url;
    @Expose
    @SerializedName("alternative_media_url")
    private String alternative_media_url;
    @Expose
    @SerializedName("alternative_link1")
    private String alternative_link1;
    @Expose
    @SerializedName("alternative_link2")
    private String alternative_link2;

    private String localFilePath;
    /**
     * A primitive long, so "no media content" is shown by 0 rather than null; both the Parcel
     * writer and populateContentValues treat 0 that way.
     */
    private long mediaContentId ;

    public RemoteActivityLegislation() {
    }

    /**
     * The annotation silences the lint warning that getColumnIndex may return -1, so every column
     * named below is expected in the cursor's projection. The cursor must already sit on a row. A
     * column that is SQL NULL is skipped, leaving the field at its default of null or, for
     * mediaContentId, 0.
     */
    @SuppressLint("Range")
    public RemoteActivityLegislation(Cursor cursor) {
        if (!cursor.isNull(cursor.getColumnIndex("legislation_legislationID")))
            setLegislation_id(cursor.getLong(cursor.getColumnIndex("legislation_legislationID")));
        if (!cursor.isNull(cursor.getColumnIndex("legislation_title")))
            setTitle(cursor.getString(cursor.getColumnIndex("legislation_title")));
        if (!cursor.isNull(cursor.getColumnIndex("legislation_shortName")))
            setShort_name(cursor.getString(cursor.getColumnIndex("legislation_shortName")));
        if (!cursor.isNull(cursor.getColumnIndex("legislation_languageCode")))
            setLanguage_code(cursor.getString(cursor.getColumnIndex("legislation_languageCode")));
        if (!cursor.isNull(cursor.getColumnIndex("legislation_descriptionn")))
            setDescriptionn(cursor.getString(cursor.getColumnIndex("legislation_descriptionn")));
        if (!cursor.isNull(cursor.getColumnIndex("legislation_mediaContentId")))
            setMediaContentId(cursor.getLong(cursor.getColumnIndex("legislation_mediaContentId")));
        if (!cursor.isNull(cursor.getColumnIndex("legislation_section_class_obligation_count")))
            setSection_class_obligation_count(cursor.getLong(cursor.getColumnIndex("legislation_section_class_obligation_count")));
        if (!cursor.isNull(cursor.getColumnIndex("legislation_locked")))
            setLocked(cursor.getString(cursor.getColumnIndex("legislation_locked")));
        if (!cursor.isNull(cursor.getColumnIndex("legislation_repeal_date")))
            setRepeal_date(cursor.getString(cursor.getColumnIndex("legislation_repeal_date")));
        if (!cursor.isNull(cursor.getColumnIndex("legislation_publication_date")))
            setPublication_date(cursor.getString(cursor.getColumnIndex("legislation_publication_date")));
        if (!cursor.isNull(cursor.getColumnIndex("legislation_first_effective_date")))
            setFirst_effective_date(cursor.getString(cursor.getColumnIndex("legislation_first_effective_date")));
        if (!cursor.isNull(cursor.getColumnIndex("legislation_last_mod_date")))
            setLast_mod_date(cursor.getString(cursor.getColumnIndex("legislation_last_mod_date")));
        if (!cursor.isNull(cursor.getColumnIndex("legislation_url")))
            setUrl(cursor.getString(cursor.getColumnIndex("legislation_url")));
        if (!cursor.isNull(cursor.getColumnIndex("legislation_alternative_media_url")))
            setAlternative_media_url(cursor.getString(cursor.getColumnIndex("legislation_alternative_media_url")));
        if (!cursor.isNull(cursor.getColumnIndex("legislation_alternative_link1")))
            setAlternative_link1(cursor.getString(cursor.getColumnIndex("legislation_alternative_link1")));
        if (!cursor.isNull(cursor.getColumnIndex("legislation_alternative_link2")))
            setAlternative_link2(cursor.getString(cursor.getColumnIndex("legislation_alternative_link2")));
        if (!cursor.isNull(cursor.getColumnIndex("legislation_alternative_link2")))
            setAlternative_link2(cursor.getString(cursor.getColumnIndex("legislation_alternative_link2")));
            // These three values go to superclass setters. isDeleted is stored as an integer and
            // only exactly 1 becomes true, so a stored 0 or 2 both read as false.
            if (!cursor.isNull(cursor.getColumnIndex("legislation_createdAt")))
                setCreatedAt(cursor.getString(cursor.getColumnIndex("legislation_createdAt")));
            if (!cursor.isNull(cursor.getColumnIndex("legislation_updatedAt")))
                setUpdatedAt(cursor.getString(cursor.getColumnIndex("legislation_updatedAt")));
            if (!cursor.isNull(cursor.getColumnIndex("legislation_isDeleted")))
                setIsDeleted(cursor.getInt(cursor.getColumnIndex("legislation_isDeleted")) == 1);

    }

    /**
     * Only the superclass constructor is run here; the legislation fields are restored by
     * readFromParcel, which reads them in writeToParcel's order.
     */
    public RemoteActivityLegislation(Parcel source) {
        super(source);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written to the Parcel, so no special content flags are reported.
        return 0;
    }

    public String getAlternative_link1() {
        return alternative_link1;
    }

    public String getAlternative_link2() {
        return alternative_link2;
    }

    public String getAlternative_media_url() {
        return alternative_media_url;
    }

    public String getDescriptionn() {
        return descriptionn;
    }

    /**
     * alternative_media_url wins whenever it is non-null. If it does not contain the storage host
     * it yields null at once, with no fall back to url. For example, a non-null alternative
     * without "s3.amazonaws.com" returns null even when url contains that host. url is only
     * checked when the alternative is null, and again passes only if it contains the host.
     */
    public String getDocumentUrl() {
        if (alternative_media_url != null) {
            return alternative_media_url.contains("s3.amazonaws.com")==true ? alternative_media_url : null;
        }
        if (null != url) {
            return (url.contains("s3.amazonaws.com")==true ? url : null);
        } else {
            return null;
        }
    }

    public String getExtention() {
        String url = getDocumentUrl();
        if (null != url) {
            String extension = MimeTypeMap.getFileExtensionFromUrl(url);
            try {
                URL u = new URL(url);
            } catch (MalformedURLException e) {
            }
        }
        return null;
    }

    public String getFirst_effective_date() {
        return first_effective_date;
    }

    public String getHttpsUrl() {

        return url.replace("http://", "https://");
    }

    /**
     * A fresh map holds one pair, keyed by IDENTIFIERS[0]. The id is turned into text by
     * concatenation, so an id of 42 gives "42" and a null id gives the text "null".
     */
    @Override
    public LinkedHashMap<String, String> getIdentifiers() {
        LinkedHashMap<String, String> identifiers = new LinkedHashMap<String, String>();
        identifiers.put(RemoteActivityLegislation.IDENTIFIERS[0], getLegislation_id() + "");
        return identifiers;
    }

    public String getLanguage_code() {
        return language_code;
    }

    public String getLast_mod_date() {
        return last_mod_date;
    }

    public Long getLegislation_id() {
        return legislation_id;
    }

    public String getLocked() {
        return locked;
    }


    /**
     * Returns 0 when no media content id was set or read.
     */
    public long getMediaContentId() {
        return mediaContentId;
    }

    public String getPublication_date() {
        return publication_date;
    }

    /**
     * The title is concatenated into a fixed sentence with a leading space. A null title appears
     * as the text "null", as Java string concatenation does.
     */
    public String getPurchaseDocumentBody() {
         String body = " I would like to obtain access to "
                    + title
                    + ", please provide a quote or contact me.";
        return body;
    }

    /**
     * Used with the purchase body to form an inquiry message; the title is appended after the
     * fixed prefix, and a null title becomes "null".
     */
    public String getPurchaseDocumentSubject() {
        String subject = "Purchase Inquiry: " + title;
        return subject;
    }

    public String getRepeal_date() {
        return repeal_date;
    }


    public Long getSection_class_obligation_count() {
        return section_class_obligation_count;
    }

    public String getShort_name() {
        return short_name;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Column names match those read by the Cursor constructor, so a row written here can be read
     * back into an equal set of fields. Null getters are put as null values, which become SQL NULL
     * and are skipped again on reading.
     */
    @Override
    public void populateContentValues(ContentValues values) {
        values.put("legislation_legislationID", getLegislation_id());
        values.put("legislation_title", getTitle());
        values.put("legislation_languageCode", getLanguage_code());
        values.put("legislation_shortName", getShort_name());
        values.put("legislation_descriptionn", getDescriptionn());
        values.put("legislation_section_class_obligation_count", getSection_class_obligation_count());
        values.put("legislation_locked", getLocked());
        values.put("legislation_repeal_date", getRepeal_date());
        values.put("legislation_publication_date", getPublication_date());
        values.put("legislation_first_effective_date", getFirst_effective_date());
        values.put("legislation_last_mod_date", getLast_mod_date());
        values.put("legislation_url", getUrl());
        values.put("legislation_alternative_media_url", getAlternative_media_url());
        values.put("legislation_alternative_link1", getAlternative_link1());
        values.put("legislation_alternative_link2", getAlternative_link2());
         values.put("legislation_createdAt",getCreatedAt());
         values.put("legislation_updatedAt",getUpdatedAt());
        // The media content id is only kept when a url exists. For example, url null with
        // mediaContentId 7 stores 0, while any non-null url stores 7.
        if(getUrl() ==null){
            values.put("legislation_mediaContentId", 0);
        }
        else{
            values.put("legislation_mediaContentId", getMediaContentId());
        }
    }

    /**
     * The superclass state is read first because writeToParcel writes it first. Each field is
     * preceded by an int flag, where 1 means a value follows and 0 means it was null. Reading out
     * of order or skipping a flag would shift every later value onto the wrong field.
     */
    @Override
    public void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        if (source.readInt() == 1)
            setLegislation_id(source.readLong());
        if (source.readInt() == 1)
            setTitle(source.readString());
        if (source.readInt() == 1)
            setLanguage_code(source.readString());
        if (source.readInt() == 1)
            setShort_name(source.readString());
        if (source.readInt() == 1)
            setDescriptionn(source.readString());
        if (source.readInt() == 1)
            setSection_class_obligation_count(source.readLong());
        if (source.readInt() == 1)
            setLocked(source.readString());
        if (source.readInt() == 1)
            setRepeal_date(source.readString());
        if (source.readInt() == 1)
            setPublication_date(source.readString());
        if (source.readInt() == 1)
            setFirst_effective_date(source.readString());
        if (source.readInt() == 1)
            setLast_mod_date(source.readString());
        if (source.readInt() == 1)
            setUrl(source.readString());
        if (source.readInt() == 1)
            setAlternative_media_url(source.readString());
        if (source.readInt() == 1)
            setAlternative_link1(source.readString());
        if (source.readInt() == 1)
            setAlternative_link2(source.readString());
        if (source.readInt() == 1)
            setCreatedAt(source.readString());
        if (source.readInt() == 1)
            setUpdatedAt(source.readString());
            // A flag of 0 means the writer saw mediaContentId equal to 0, so the field keeps its
            // default of 0.
            if (source.readInt() == 1)
            setMediaContentId(source.readLong());
    }

    public void setAlternative_link1(String alternative_link1) {
        this.alternative_link1 = alternative_link1;
    }

    public void setAlternative_link2(String alternative_link2) {
        this.alternative_link2 = alternative_link2;
    }

    public void setAlternative_media_url(String alternative_media_url) {
        this.alternative_media_url = alternative_media_url;
    }

    public void setDescriptionn(String descriptionn) {
        this.descriptionn = descriptionn;
    }

    public void setFirst_effective_date(String first_effective_date) {
        this.first_effective_date = first_effective_date;
    }

    public void setLanguage_code(String language_code) {
        this.language_code = language_code;
    }

    public void setLast_mod_date(String last_mod_date) {
        this.last_mod_date = last_mod_date;
    }

    public void setLegislation_id(Long legislation_id) {
        this.legislation_id = legislation_id;
    }

    public void setLocked(String locked) {
        this.locked = locked;
    }


    /**
     * A primitive setter: passing 0 is the same as clearing the id for parcel and table purposes.
     */
    public void setMediaContentId(long mediaContentId) {
        this.mediaContentId = mediaContentId;
    }

    public void setPublication_date(String publication_date) {
        this.publication_date = publication_date;
    }


    public void setRepeal_date(String repeal_date) {
        this.repeal_date = repeal_date;
    }


    public void setSection_class_obligation_count(Long section_class_obligation_count) {
        this.section_class_obligation_count = section_class_obligation_count;
    }

    public void setShort_name(String short_name) {
        this.short_name = short_name;
    }


    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Writes the superclass state first, then for each field an int flag of 1 or 0 followed by the
     * value only when it is non-null. The sequence must mirror readFromParcel exactly, so a new
     * field needs a matching flag and value in both methods at the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeInt(getLegislation_id() == null ? 0 : 1);
        if (getLegislation_id() != null)
            dest.writeLong(getLegislation_id());
        dest.writeInt(getTitle() == null ? 0 : 1);
        if (getTitle() != null)
            dest.writeString(getTitle());
        dest.writeInt(getLanguage_code() == null ? 0 : 1);
        if (getLanguage_code() != null)
            dest.writeString(getLanguage_code());

        dest.writeInt(getShort_name() == null ? 0 : 1);
        if (getShort_name() != null)
            dest.writeString(getShort_name());
        dest.writeInt(getDescriptionn() == null ? 0 : 1);
        if (getDescriptionn() != null)
            dest.writeString(getDescriptionn());
        dest.writeInt(getSection_class_obligation_count() == null ? 0 : 1);
        if (getSection_class_obligation_count() != null)
            dest.writeLong(getSection_class_obligation_count());
        dest.writeInt(getLocked() == null ? 0 : 1);
        if (getLocked() != null)
            dest.writeString(getLocked());


        dest.writeInt(getRepeal_date() == null ? 0 : 1);
        if (getRepeal_date() != null)
            dest.writeString(getRepeal_date());
        dest.writeInt(getPublication_date() == null ? 0 : 1);
        if (getPublication_date() != null)
            dest.writeString(getPublication_date());
        dest.writeInt(getFirst_effective_date() == null ? 0 : 1);
        if (getFirst_effective_date() != null)
            dest.writeString(getFirst_effective_date());
        dest.writeInt(getLast_mod_date() == null ? 0 : 1);
        if (getLast_mod_date() != null)
            dest.writeString(getLast_mod_date());
        dest.writeInt(getUrl() == null ? 0 : 1);
        if (getUrl() != null)
            dest.writeString(getUrl());
        dest.writeInt(getAlternative_media_url() == null ? 0 : 1);
        if (getAlternative_media_url() != null)
            dest.writeString(getAlternative_media_url());
        dest.writeInt(getAlternative_link1() == null ? 0 : 1);
        if (getAlternative_link1() != null)
            dest.writeString(getAlternative_link1());
        dest.writeInt(getAlternative_link2() == null ? 0 : 1);
        if (getAlternative_link2() != null)
            dest.writeString(getAlternative_link2());
        dest.writeInt(getCreatedAt() == null ? 0 : 1);
        if (getCreatedAt() != null)
            dest.writeString(getCreatedAt());
        dest.writeInt(getUpdatedAt() == null ? 0 : 1);
        if (getUpdatedAt() != null)
            dest.writeString(getUpdatedAt());
        // mediaContentId cannot be null, so 0 serves as "absent". A value of 0 writes only the
        // flag 0, while for example 15 writes flag 1 and then 15 as a long.
        dest.writeInt(getMediaContentId()==0 ? 0 : 1);
        if (getMediaContentId() != 0)
            dest.writeLong(getMediaContentId());
    }
}
