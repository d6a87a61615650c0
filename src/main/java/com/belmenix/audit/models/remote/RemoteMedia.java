/*
 * Models one media attachment and moves it between three forms: a JSON form through the
 * Gson-annotated fields, local SQLite rows, and Android parcels. The parent can be an audit item,
 * an asset, a corrective action or a template item, and each parent kind has its own column prefix
 * (media_, assetmedia_, camedia_, templatemedia_). When a row is read, the constructor or its type
 * argument picks the prefix. When a row is written, populateContentValues picks it from whichever
 * parent reference is set, checking asset, then corrective action, then template item, and
 * otherwise using media_. writeToParcel and readFromParcel share one fixed field order, and each
 * value is preceded by an int presence flag. Auth, timestamps, sync status and the deleted flag
 * are read and written through superclass accessors.
 */
package com.belmenix.audit.models.remote;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.belmenix.audit.models.File;
import com.belmenix.audit.models.MediaContent;
import com.belmenix.audit.models.remote.containers.FileContainer;

import java.util.LinkedHashMap;

/**
 * Which table family a record belongs to is not stored in any single field. It follows from which
 * of the asset, corrective action or template item references is non-null, and plain audit-item
 * media is the fallback.
 */
public class RemoteMedia extends RemoteObjectWithAuth implements Parcelable, Cloneable {
    /**
     * Android's Parcelable factory. createFromParcel hands the parcel to the Parcel constructor,
     * and newArray only allocates an array of nulls of the given size.
     */
    public static Creator<RemoteMedia> CREATOR = new Creator<RemoteMedia>() {
        @Override
        public RemoteMedia createFromParcel(Parcel source) {
            return new RemoteMedia(source);
        }

        @Override
        public RemoteMedia[] newArray(int size) {
            return new RemoteMedia[size];
        }
    };

    /**
     * Column key used by getIdentifiers for the plain media table. The asset, template and
     * corrective action variants below hard-code their own prefixed keys instead of using this
     * array.
     */
    public static final String IDENTIFIERS[] = { "media_mediaId" };

    private Long mFkAuditItemId;
    /**
     * Sent to the server under the "_destroy" key. As a Boolean it can be null, meaning unset, and
     * that null survives a parcel round trip through its presence flag.
     */
    @Expose
    @SerializedName("_destroy")
    private Boolean mIsDestroy;
    /**
     * Local-only flag: it is persisted and parceled but not exposed to Gson.
     */
    private Boolean mIsOnluNameUpdate;
    @Expose
    @SerializedName("id")
    private Long mMediaId;
    @Expose
    @SerializedName("name")
    private String mName;
    @Expose
    @SerializedName("content_type")
    private String mContentType;
    @Expose
    @SerializedName("content")
    private String mContent;
    @Expose
    @SerializedName("file_type")
    private String mFileType;
    @Expose
    @SerializedName("url")
    private String mUrl;
    /**
     * Wraps a File whose original URL and optional thumbnail and big thumbnail are each a separate
     * File holding only a URL. In the database these are flattened into three URL columns.
     */
    @Expose
    @SerializedName("file")
    private FileContainer mFileContainer;
    /**
     * Set only through setMediaContent. It is neither written to ContentValues nor parceled, so it
     * is lost after either round trip, and only mMediaContentId persists.
     */
    private MediaContent mMediaContent;
    private Long mMediaContentId;
    /**
     * Parceled along with the other parent references, but never consulted when
     * populateContentValues chooses the target columns.
     */
    private RemoteAuditItem mAuditItem;
    /**
     * When non-null, populateContentValues writes assetmedia_ columns, and mAssetFKId is the
     * foreign key stored there.
     */
    private RemoteAsset mAssets;
    private Long mAssetFKId;

    /**
     * When non-null and no asset is set, populateContentValues writes camedia_ columns, using
     * mLocalCAFKId as the foreign key.
     */
    private RemoteCorrectiveAction mCorrectiveAction;
    private Long mLocalCAFKId;

    /**
     * When non-null and neither asset nor corrective action is set, populateContentValues writes
     * templatemedia_ columns, using mLocalTemplateItemId as the foreign key.
     */
    private RemoteTemplateItem remoteTemplateItem;
    private Long mLocalTemplateItemId;


    /**
     * The lint suppression hides the warning that getColumnIndex may return -1, so every media_
     * column named below must be present in the cursor's projection. Parent reference objects are
     * not set here, so a record loaded this way is written back to media_ columns unless a parent
     * is attached.
     */
    @SuppressLint("Range")
    public RemoteMedia(Cursor cursor) {
        // Each field is set only when its column is not SQL NULL, so a NULL column leaves the Java
        // field null rather than 0 or false.
        if (!cursor.isNull(cursor.getColumnIndex("media__id"))) {
            setId(cursor.getLong(cursor.getColumnIndex("media__id")));
        }

        if (!cursor.isNull(cursor.getColumnIndex("media_auth"))) {
            // Rebuilds Auth from the integer that populateContentValues stores with
            // getAuth().toInt().
            setAuth(new Auth(cursor.getInt(cursor.getColumnIndex("media_auth"))));
        }

        if (!cursor.isNull(cursor.getColumnIndex("media_createdAt"))) {
            setCreatedAt(cursor.getString(cursor.getColumnIndex("media_createdAt")));
        }

        if (!cursor.isNull(cursor.getColumnIndex("media_updatedAt"))) {
            setUpdatedAt(cursor.getString(cursor.getColumnIndex("media_updatedAt")));
        }

        if (!cursor.isNull(cursor.getColumnIndex("media_syncStatus"))) {
            // Stored as an int and decoded through getSyncStatusForCode, while
            // populateContentValues writes ordinal(). The two encodings must agree for a row to
            // round-trip.
            setSyncStatus(RemoteObject.SyncStatus.getSyncStatusForCode(cursor.getInt(cursor.getColumnIndex("media_syncStatus"))));
        }

        if (!cursor.isNull(cursor.getColumnIndex("media_isDeleted"))) {
            // Booleans are stored as integers. Only exactly 1 becomes true; any other non-null
            // value becomes false.
            setIsDeleted(cursor.getInt(cursor.getColumnIndex("media_isDeleted")) == 1);
        }

        if (!cursor.isNull(cursor.getColumnIndex("media_fkAuditItemId"))) {
            setFkAuditItemId(cursor.getLong(cursor.getColumnIndex("media_fkAuditItemId")));
        }

        // Reads media_fkAuditItemId a second time into the local template id, so after loading a
        // plain media row both fields hold the same value.
        if (!cursor.isNull(cursor.getColumnIndex("media_fkAuditItemId"))) {
            setLocalTemplateId(cursor.getLong(cursor.getColumnIndex("media_fkAuditItemId")));
        }

        if (!cursor.isNull(cursor.getColumnIndex("media_mediaId"))) {
            setMediaId(cursor.getLong(cursor.getColumnIndex("media_mediaId")));
        }

        if (!cursor.isNull(cursor.getColumnIndex("media_name"))) {
            setName(cursor.getString(cursor.getColumnIndex("media_name")));
        }

        if (!cursor.isNull(cursor.getColumnIndex("media_contentType"))) {
            setContentType(cursor.getString(cursor.getColumnIndex("media_contentType")));
        }

        if (!cursor.isNull(cursor.getColumnIndex("media_content"))) {
            setContent(cursor.getString(cursor.getColumnIndex("media_content")));
        }

        if (!cursor.isNull(cursor.getColumnIndex("media_isDestroy"))) {
            setIsDestroy(cursor.getInt(cursor.getColumnIndex("media_isDestroy")) == 1);
        }

        if (!cursor.isNull(cursor.getColumnIndex("media_mIsOnluNameUpdate"))) {
            setmIsOnluNameUpdate(cursor.getInt(cursor.getColumnIndex("media_mIsOnluNameUpdate")) == 1);
        }

        // A File is built only if at least one of the three URL columns is non-null; otherwise the
        // file container stays null. For example, originalUrl NULL and thumbnailUrl "t" give a
        // File with a null original URL and a thumbnail File whose original URL is "t".
        if (!cursor.isNull(cursor.getColumnIndex("media_originalUrl")) || !cursor.isNull(cursor.getColumnIndex("media_thumbnailUrl")) || !cursor.isNull(cursor.getColumnIndex("media_bigThumbnailUrl"))) {
            File file = new File();

            if (!cursor.isNull(cursor.getColumnIndex("media_originalUrl"))) {
                file.setOriginalUrl(cursor.getString(cursor.getColumnIndex("media_originalUrl")));
            }

            if (!cursor.isNull(cursor.getColumnIndex("media_thumbnailUrl"))) {
                // The thumbnail URL is carried as the original URL of its own File.
                // populateContentValues reads it back through getThumbnail().getOriginalUrl().
                File thumbnail = new File();
                thumbnail.setOriginalUrl(cursor.getString(cursor.getColumnIndex("media_thumbnailUrl")));
                file.setThumbnail(thumbnail);
            }

            if (!cursor.isNull(cursor.getColumnIndex("media_bigThumbnailUrl"))) {
                File bigThumbnail = new File();
                bigThumbnail.setOriginalUrl(cursor.getString(cursor.getColumnIndex("media_bigThumbnailUrl")));
                file.setBigThumbnail(bigThumbnail);
            }

            // The container is replaced only inside this branch, so rows with no URLs keep a null
            // container, which populateContentValues checks before writing URLs.
            setFileContainer(new FileContainer(file));
        }

        if (!cursor.isNull(cursor.getColumnIndex("media_fileType"))) {
            setFileType(cursor.getString(cursor.getColumnIndex("media_fileType")));
        }

        if (!cursor.isNull(cursor.getColumnIndex("media_url"))) {
            setUrl(cursor.getString(cursor.getColumnIndex("media_url")));
        }

        if (!cursor.isNull(cursor.getColumnIndex("media_mediaContentId"))) {
            // Only the id is loaded here; the MediaContent object itself stays null until set.
            setMediaContentId(cursor.getLong(cursor.getColumnIndex("media_mediaContentId")));
        }

    }

    /**
     * type picks the column prefix: 0 reads templatemedia_, 1 reads assetmedia_, and 2 reads
     * camedia_. Any other value reads nothing and leaves every field of this class null. As in the
     * other cursor constructor, no parent object is attached, so the matching setter must be
     * called before populateContentValues for the row to go back to the same table.
     */
    @SuppressLint("Range")
    public RemoteMedia(Cursor cursor, int type) {
        if (type == 0) {
            // TemplateMedia
            if (!cursor.isNull(cursor.getColumnIndex("templatemedia__id"))) {
                setId(cursor.getLong(cursor.getColumnIndex("templatemedia__id")));
            }

            if (!cursor.isNull(cursor.getColumnIndex("templatemedia_auth"))) {
                setAuth(new Auth(cursor.getInt(cursor.getColumnIndex("templatemedia_auth"))));
            }

            if (!cursor.isNull(cursor.getColumnIndex("templatemedia_createdAt"))) {
                setCreatedAt(cursor.getString(cursor.getColumnIndex("templatemedia_createdAt")));
            }

            if (!cursor.isNull(cursor.getColumnIndex("templatemedia_updatedAt"))) {
                setUpdatedAt(cursor.getString(cursor.getColumnIndex("templatemedia_updatedAt")));
            }

            if (!cursor.isNull(cursor.getColumnIndex("templatemedia_syncStatus"))) {
                setSyncStatus(RemoteObject.SyncStatus.getSyncStatusForCode(cursor.getInt(cursor.getColumnIndex("templatemedia_syncStatus"))));
            }

            if (!cursor.isNull(cursor.getColumnIndex("templatemedia_isDeleted"))) {
                setIsDeleted(cursor.getInt(cursor.getColumnIndex("templatemedia_isDeleted")) == 1);
            }

            // The template item foreign key is copied into both fkAuditItemId and the local
            // template id. The template branch of populateContentValues writes it back from
            // getLocalTemplateId only.
            if (!cursor.isNull(cursor.getColumnIndex("templatemedia_fkTemplateItemId"))) {
                setFkAuditItemId(cursor.getLong(cursor.getColumnIndex("templatemedia_fkTemplateItemId")));
            }

            if (!cursor.isNull(cursor.getColumnIndex("templatemedia_fkTemplateItemId"))) {
                setLocalTemplateId(cursor.getLong(cursor.getColumnIndex("templatemedia_fkTemplateItemId")));
            }

            if (!cursor.isNull(cursor.getColumnIndex("templatemedia_mediaId"))) {
                setMediaId(cursor.getLong(cursor.getColumnIndex("templatemedia_mediaId")));
            }

            if (!cursor.isNull(cursor.getColumnIndex("templatemedia_name"))) {
                setName(cursor.getString(cursor.getColumnIndex("templatemedia_name")));
            }

            if (!cursor.isNull(cursor.getColumnIndex("templatemedia_contentType"))) {
                setContentType(cursor.getString(cursor.getColumnIndex("templatemedia_contentType")));
            }

            if (!cursor.isNull(cursor.getColumnIndex("templatemedia_content"))) {
                setContent(cursor.getString(cursor.getColumnIndex("templatemedia_content")));
            }

            if (!cursor.isNull(cursor.getColumnIndex("templatemedia_isDestroy"))) {
                setIsDestroy(cursor.getInt(cursor.getColumnIndex("templatemedia_isDestroy")) == 1);
            }

            if (!cursor.isNull(cursor.getColumnIndex("templatemedia_mIsOnluNameUpdate"))) {
                setmIsOnluNameUpdate(cursor.getInt(cursor.getColumnIndex("templatemedia_mIsOnluNameUpdate")) == 1);
            }

            // Same rule as the media_ case: the File and its thumbnails exist only if one of the
            // three URL columns is non-null.
            if (!cursor.isNull(cursor.getColumnIndex("templatemedia_originalUrl")) || !cursor.isNull(cursor.getColumnIndex("templatemedia_thumbnailUrl")) || !cursor.isNull(cursor.getColumnIndex("templatemedia_bigThumbnailUrl"))) {
                File file = new File();

                if (!cursor.isNull(cursor.getColumnIndex("templatemedia_originalUrl"))) {
                    file.setOriginalUrl(cursor.getString(cursor.getColumnIndex("templatemedia_originalUrl")));
                }

                if (!cursor.isNull(cursor.getColumnIndex("templatemedia_thumbnailUrl"))) {
                    File thumbnail = new File();
                    thumbnail.setOriginalUrl(cursor.getString(cursor.getColumnIndex("templatemedia_thumbnailUrl")));
                    file.setThumbnail(thumbnail);
                }

                if (!cursor.isNull(cursor.getColumnIndex("templatemedia_bigThumbnailUrl"))) {
                    File bigThumbnail = new File();
                    bigThumbnail.setOriginalUrl(cursor.getString(cursor.getColumnIndex("templatemedia_bigThumbnailUrl")));
                    file.setBigThumbnail(bigThumbnail);
                }

                setFileContainer(new FileContainer(file));
            }

            if (!cursor.isNull(cursor.getColumnIndex("templatemedia_fileType"))) {
                setFileType(cursor.getString(cursor.getColumnIndex("templatemedia_fileType")));
            }

            if (!cursor.isNull(cursor.getColumnIndex("templatemedia_url"))) {
                setUrl(cursor.getString(cursor.getColumnIndex("templatemedia_url")));
            }

            if (!cursor.isNull(cursor.getColumnIndex("templatemedia_mediaContentId"))) {
                setMediaContentId(cursor.getLong(cursor.getColumnIndex("templatemedia_mediaContentId")));
            }

        } else if (type == 1) {
            // AssetMedia
            if (!cursor.isNull(cursor.getColumnIndex("assetmedia__id"))) {
                setId(cursor.getLong(cursor.getColumnIndex("assetmedia__id")));
            }

            if (!cursor.isNull(cursor.getColumnIndex("assetmedia_auth"))) {
                setAuth(new Auth(cursor.getInt(cursor.getColumnIndex("assetmedia_auth"))));
            }

            if (!cursor.isNull(cursor.getColumnIndex("assetmedia_createdAt"))) {
                setCreatedAt(cursor.getString(cursor.getColumnIndex("assetmedia_createdAt")));
            }

            if (!cursor.isNull(cursor.getColumnIndex("assetmedia_updatedAt"))) {
                setUpdatedAt(cursor.getString(cursor.getColumnIndex("assetmedia_updatedAt")));
            }

            if (!cursor.isNull(cursor.getColumnIndex("assetmedia_syncStatus"))) {
                setSyncStatus(RemoteObject.SyncStatus.getSyncStatusForCode(cursor.getInt(cursor.getColumnIndex("assetmedia_syncStatus"))));
            }

            if (!cursor.isNull(cursor.getColumnIndex("assetmedia_isDeleted"))) {
                setIsDeleted(cursor.getInt(cursor.getColumnIndex("assetmedia_isDeleted")) == 1);
            }

            // Asset rows carry no audit item column. The asset foreign key goes to mAssetFKId, and
            // fkAuditItemId stays null.
            if (!cursor.isNull(cursor.getColumnIndex("assetmedia_fkAssetId"))) {
                setmAssetFKId(cursor.getLong(cursor.getColumnIndex("assetmedia_fkAssetId")));
            }

            if (!cursor.isNull(cursor.getColumnIndex("assetmedia_mediaId"))) {
                setMediaId(cursor.getLong(cursor.getColumnIndex("assetmedia_mediaId")));
            }

            if (!cursor.isNull(cursor.getColumnIndex("assetmedia_name"))) {
                setName(cursor.getString(cursor.getColumnIndex("assetmedia_name")));
            }

            if (!cursor.isNull(cursor.getColumnIndex("assetmedia_contentType"))) {
                setContentType(cursor.getString(cursor.getColumnIndex("assetmedia_contentType")));
            }

            if (!cursor.isNull(cursor.getColumnIndex("assetmedia_content"))) {
                setContent(cursor.getString(cursor.getColumnIndex("assetmedia_content")));
            }

            if (!cursor.isNull(cursor.getColumnIndex("assetmedia_isDestroy"))) {
                setIsDestroy(cursor.getInt(cursor.getColumnIndex("assetmedia_isDestroy")) == 1);
            }

            if (!cursor.isNull(cursor.getColumnIndex("assetmedia_mIsOnluNameUpdate"))) {
                setmIsOnluNameUpdate(cursor.getInt(cursor.getColumnIndex("assetmedia_mIsOnluNameUpdate")) == 1);
            }

            // URL columns are rebuilt into a nested File in the same way as for the other
            // prefixes.
            if (!cursor.isNull(cursor.getColumnIndex("assetmedia_originalUrl")) || !cursor.isNull(cursor.getColumnIndex("assetmedia_thumbnailUrl")) || !cursor.isNull(cursor.getColumnIndex("assetmedia_bigThumbnailUrl"))) {
                File file = new File();

                if (!cursor.isNull(cursor.getColumnIndex("assetmedia_originalUrl"))) {
                    file.setOriginalUrl(cursor.getString(cursor.getColumnIndex("assetmedia_originalUrl")));
                }

                if (!cursor.isNull(cursor.getColumnIndex("assetmedia_thumbnailUrl"))) {
                    File thumbnail = new File();
                    thumbnail.setOriginalUrl(cursor.getString(cursor.getColumnIndex("assetmedia_thumbnailUrl")));
                    file.setThumbnail(thumbnail);
                }

                if (!cursor.isNull(cursor.getColumnIndex("assetmedia_bigThumbnailUrl"))) {
                    File bigThumbnail = new File();
                    bigThumbnail.setOriginalUrl(cursor.getString(cursor.getColumnIndex("assetmedia_bigThumbnailUrl")));
                    file.setBigThumbnail(bigThumbnail);
                }

                setFileContainer(new FileContainer(file));
            }

            if (!cursor.isNull(cursor.getColumnIndex("assetmedia_fileType"))) {
                setFileType(cursor.getString(cursor.getColumnIndex("assetmedia_fileType")));
            }

            if (!cursor.isNull(cursor.getColumnIndex("assetmedia_url"))) {
                setUrl(cursor.getString(cursor.getColumnIndex("assetmedia_url")));
            }

            if (!cursor.isNull(cursor.getColumnIndex("assetmedia_mediaContentId"))) {
                setMediaContentId(cursor.getLong(cursor.getColumnIndex("assetmedia_mediaContentId")));
            }

        } else if (type == 2) {
            // Corrective Action Media
            if (!cursor.isNull(cursor.getColumnIndex("camedia__id"))) {
                setId(cursor.getLong(cursor.getColumnIndex("camedia__id")));
            }

            if (!cursor.isNull(cursor.getColumnIndex("camedia_auth"))) {
                setAuth(new Auth(cursor.getInt(cursor.getColumnIndex("camedia_auth"))));
            }

            if (!cursor.isNull(cursor.getColumnIndex("camedia_createdAt"))) {
                setCreatedAt(cursor.getString(cursor.getColumnIndex("camedia_createdAt")));
            }

            if (!cursor.isNull(cursor.getColumnIndex("camedia_updatedAt"))) {
                setUpdatedAt(cursor.getString(cursor.getColumnIndex("camedia_updatedAt")));
            }

            if (!cursor.isNull(cursor.getColumnIndex("camedia_syncStatus"))) {
                setSyncStatus(RemoteObject.SyncStatus.getSyncStatusForCode(cursor.getInt(cursor.getColumnIndex("camedia_syncStatus"))));
            }

            if (!cursor.isNull(cursor.getColumnIndex("camedia_isDeleted"))) {
                setIsDeleted(cursor.getInt(cursor.getColumnIndex("camedia_isDeleted")) == 1);
            }


            // The column is named camedia_localfkCaId, the same key populateContentValues writes.
            // Corrective action rows set neither fkAuditItemId nor the local template id.
            if (!cursor.isNull(cursor.getColumnIndex("camedia_localfkCaId"))) {
                setmLocalCAFKId(cursor.getLong(cursor.getColumnIndex("camedia_localfkCaId")));
            }

            if (!cursor.isNull(cursor.getColumnIndex("camedia_mediaId"))) {
                setMediaId(cursor.getLong(cursor.getColumnIndex("camedia_mediaId")));
            }

            if (!cursor.isNull(cursor.getColumnIndex("camedia_name"))) {
                setName(cursor.getString(cursor.getColumnIndex("camedia_name")));
            }

            if (!cursor.isNull(cursor.getColumnIndex("camedia_contentType"))) {
                setContentType(cursor.getString(cursor.getColumnIndex("camedia_contentType")));
            }

            if (!cursor.isNull(cursor.getColumnIndex("camedia_content"))) {
                setContent(cursor.getString(cursor.getColumnIndex("camedia_content")));
            }

            if (!cursor.isNull(cursor.getColumnIndex("camedia_isDestroy"))) {
                setIsDestroy(cursor.getInt(cursor.getColumnIndex("camedia_isDestroy")) == 1);
            }

            if (!cursor.isNull(cursor.getColumnIndex("camedia_mIsOnluNameUpdate"))) {
                setmIsOnluNameUpdate(cursor.getInt(cursor.getColumnIndex("camedia_mIsOnluNameUpdate")) == 1);
            }

            // The File is assembled only when at least one URL column holds a value.
            if (!cursor.isNull(cursor.getColumnIndex("camedia_originalUrl")) || !cursor.isNull(cursor.getColumnIndex("camedia_thumbnailUrl")) || !cursor.isNull(cursor.getColumnIndex("camedia_bigThumbnailUrl"))) {
                File file = new File();

                if (!cursor.isNull(cursor.getColumnIndex("camedia_originalUrl"))) {
                    file.setOriginalUrl(cursor.getString(cursor.getColumnIndex("camedia_originalUrl")));
                }

                if (!cursor.isNull(cursor.getColumnIndex("camedia_thumbnailUrl"))) {
                    File thumbnail = new File();
                    thumbnail.setOriginalUrl(cursor.getString(cursor.getColumnIndex("camedia_thumbnailUrl")));
                    file.setThumbnail(thumbnail);
                }

                if (!cursor.isNull(cursor.getColumnIndex("camedia_bigThumbnailUrl"))) {
                    File bigThumbnail = new File();
                    bigThumbnail.setOriginalUrl(cursor.getString(cursor.getColumnIndex("camedia_bigThumbnailUrl")));
                    file.setBigThumbnail(bigThumbnail);
                }

                setFileContainer(new FileContainer(file));
            }

            if (!cursor.isNull(cursor.getColumnIndex("camedia_fileType"))) {
                setFileType(cursor.getString(cursor.getColumnIndex("camedia_fileType")));
            }

            if (!cursor.isNull(cursor.getColumnIndex("camedia_url"))) {
                setUrl(cursor.getString(cursor.getColumnIndex("camedia_url")));
            }
            if (!cursor.isNull(cursor.getColumnIndex("camedia_mediaContentId"))) {
                setMediaContentId(cursor.getLong(cursor.getColumnIndex("camedia_mediaContentId")));
            }

        }
    }

    /**
     * Only the superclass constructor runs here. The fields declared in this class are read in
     * readFromParcel, in the order writeToParcel writes them.
     */
    public RemoteMedia(Parcel source) {
        super(source);
    }

    /**
     * Only the file type is set; every other field declared in this class starts as null.
     */
    public RemoteMedia(String fileType) {
        mFileType = fileType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public RemoteAuditItem getAuditItem() {
        return mAuditItem;
    }

    public String getContent() {
        return mContent;
    }

    public String getContentType() {
        return mContentType;
    }

    public FileContainer getFileContainer() {
        return mFileContainer;
    }

    public String getFileType() {
        return mFileType;
    }

    public Long getFkAuditItemId() {
        return mFkAuditItemId;
    }

    /**
     * Builds the column-to-value map that identifies this row by server media id. String
     * concatenation turns a null id into the text "null". For example, media id 42 gives
     * {"media_mediaId": "42"}.
     */
    @Override
    public LinkedHashMap<String, String> getIdentifiers() {
        LinkedHashMap<String, String> m = new LinkedHashMap<String, String>();

        m.put(IDENTIFIERS[0], getMediaId() + "");

        return m;
    }

    /**
     * Same identifier, keyed for the asset media table. The caller must pick the variant that
     * matches the table, since getIdentifiers always uses the media_ key.
     */
    public LinkedHashMap<String, String> getIdentifiersAssetMedia() {
        LinkedHashMap<String, String> m = new LinkedHashMap<String, String>();
        m.put("assetmedia_mediaId", getMediaId() + "");
        return m;
    }

    /**
     * Template media table variant of the same one-entry map.
     */
    public LinkedHashMap<String, String> getIdentifiersTemplateMedia() {
        LinkedHashMap<String, String> m = new LinkedHashMap<String, String>();
        m.put("templatemedia_mediaId", getMediaId() + "");
        return m;
    }

    /**
     * Corrective action media table variant of the same one-entry map.
     */
    public LinkedHashMap<String, String> getIdentifiersCAMedia() {
        LinkedHashMap<String, String> m = new LinkedHashMap<String, String>();
        m.put("camedia_mediaId", getMediaId() + "");
        return m;
    }


    public MediaContent getMediaContent() {
        return mMediaContent;
    }

    public Long getMediaContentId() {
        return mMediaContentId;
    }

    public Long getMediaId() {
        return mMediaId;
    }

    public String getName() {
        return mName;
    }

    public String getUrl() {
        return mUrl;
    }

    public Boolean isDestroy() {
        return mIsDestroy;
    }

    /**
     * The branch is chosen by the first non-null parent, in the order asset, corrective action,
     * template item; otherwise the plain media columns are used. A record with both an asset and a
     * corrective action is written only to assetmedia_ columns. No _id key is put, so row ids are
     * left to the database.
     */
    @Override
    public void populateContentValues(ContentValues values) {
        if (getmAssets() != null) {
            // getAuth() is dereferenced without a null check, so auth must be set before this
            // method is called.
            values.put("assetmedia_auth", getAuth().toInt());
            values.put("assetmedia_createdAt", getCreatedAt());
            values.put("assetmedia_updatedAt", getUpdatedAt());
            // A null sync status is stored as NULL; otherwise its ordinal is stored, so reordering
            // the enum constants changes the meaning of stored values.
            values.put("assetmedia_syncStatus", getSyncStatus() != null ? getSyncStatus().ordinal() : null);
            // Booleans are put as Boolean objects and come back as integers that the cursor
            // constructors compare to 1.
            values.put("assetmedia_isDeleted", getIsDeleted());

            // The asset branch stores only the asset foreign key; fkAuditItemId is not written for
            // asset rows.
            values.put("assetmedia_fkAssetId", getmAssetFKId());
            values.put("assetmedia_mediaId", getMediaId());
            values.put("assetmedia_name", getName());
            values.put("assetmedia_contentType", getContentType());
            values.put("assetmedia_content", getContent());
            values.put("assetmedia_isDestroy", isDestroy());
            values.put("assetmedia_mIsOnluNameUpdate", getmIsOnluNameUpdate());

            // URL keys are added only when a File is present, and the thumbnail keys only when
            // those Files exist. A missing key is simply absent from the values, so an update
            // leaves that column unchanged.
            if (getFileContainer() != null && getFileContainer().getFile() != null) {
                values.put("assetmedia_originalUrl", getFileContainer().getFile().getOriginalUrl());

                if (getFileContainer().getFile().getThumbnail() != null) {
                    values.put("assetmedia_thumbnailUrl", getFileContainer().getFile().getThumbnail().getOriginalUrl());
                }

                if (getFileContainer().getFile().getBigThumbnail() != null) {
                    values.put("assetmedia_bigThumbnailUrl", getFileContainer().getFile().getBigThumbnail().getOriginalUrl());
                }
            }

            values.put("assetmedia_fileType", getFileType());
            values.put("assetmedia_url", getUrl());

            values.put("assetmedia_mediaContentId", getMediaContentId());
        } else if (getmCorrectiveAction() != null) {
            // Corrective action branch, reached only when no asset is set.
            values.put("camedia_auth", getAuth().toInt());
            values.put("camedia_createdAt", getCreatedAt());
            values.put("camedia_updatedAt", getUpdatedAt());
            values.put("camedia_syncStatus", getSyncStatus() != null ? getSyncStatus().ordinal() : null);
            values.put("camedia_isDeleted", getIsDeleted());

            values.put("camedia_mediaId", getMediaId());
            // Stores the local corrective action id kept in mLocalCAFKId.
            values.put("camedia_localfkCaId", getmLocalCAFKId());
            values.put("camedia_name", getName());
            values.put("camedia_contentType", getContentType());
            values.put("camedia_content", getContent());
            values.put("camedia_isDestroy", isDestroy());
            values.put("camedia_mIsOnluNameUpdate", getmIsOnluNameUpdate());

            if (getFileContainer() != null && getFileContainer().getFile() != null) {
                values.put("camedia_originalUrl", getFileContainer().getFile().getOriginalUrl());

                if (getFileContainer().getFile().getThumbnail() != null) {
                    values.put("camedia_thumbnailUrl", getFileContainer().getFile().getThumbnail().getOriginalUrl());
                }

                if (getFileContainer().getFile().getBigThumbnail() != null) {
                    values.put("camedia_bigThumbnailUrl", getFileContainer().getFile().getBigThumbnail().getOriginalUrl());
                }
            }

            values.put("camedia_fileType", getFileType());
            values.put("camedia_url", getUrl());
            values.put("camedia_mediaContentId", getMediaContentId());

        } else if (getRemoteTemplateItem() != null) {

            // Template item branch, reached only when neither an asset nor a corrective action is
            // set.
            values.put("templatemedia_auth", getAuth().toInt());
            values.put("templatemedia_createdAt", getCreatedAt());
            values.put("templatemedia_updatedAt", getUpdatedAt());
            values.put("templatemedia_syncStatus", getSyncStatus() != null ? getSyncStatus().ordinal() : null);
            values.put("templatemedia_isDeleted", getIsDeleted());


            // The template foreign key comes from getLocalTemplateId; getFkAuditItemId is not used
            // in this branch.
            values.put("templatemedia_fkTemplateItemId", getLocalTemplateId());
            values.put("templatemedia_mediaId", getMediaId());
            values.put("templatemedia_name", getName());
            values.put("templatemedia_contentType", getContentType());
            values.put("templatemedia_content", getContent());
            values.put("templatemedia_isDestroy", isDestroy());
            values.put("templatemedia_mIsOnluNameUpdate", getmIsOnluNameUpdate());

            if (getFileContainer() != null && getFileContainer().getFile() != null) {
                values.put("templatemedia_originalUrl", getFileContainer().getFile().getOriginalUrl());

                if (getFileContainer().getFile().getThumbnail() != null) {
                    values.put("templatemedia_thumbnailUrl", getFileContainer().getFile().getThumbnail().getOriginalUrl());
                }

                if (getFileContainer().getFile().getBigThumbnail() != null) {
                    values.put("templatemedia_bigThumbnailUrl", getFileContainer().getFile().getBigThumbnail().getOriginalUrl());
                }
            }

            values.put("templatemedia_fileType", getFileType());
            values.put("templatemedia_url", getUrl());

            values.put("templatemedia_mediaContentId", getMediaContentId());

        } else {

            // Fallback for records with no asset, corrective action or template item attached,
            // including any record freshly read by the cursor constructors.
            values.put("media_auth", getAuth().toInt());
            values.put("media_createdAt", getCreatedAt());
            values.put("media_updatedAt", getUpdatedAt());
            values.put("media_syncStatus", getSyncStatus() != null ? getSyncStatus().ordinal() : null);
            values.put("media_isDeleted", getIsDeleted());

            // Only this branch writes the audit item foreign key.
            values.put("media_fkAuditItemId", getFkAuditItemId());
            values.put("media_mediaId", getMediaId());
            values.put("media_name", getName());
            values.put("media_contentType", getContentType());
            values.put("media_content", getContent());
            values.put("media_isDestroy", isDestroy());
            values.put("media_mIsOnluNameUpdate", getmIsOnluNameUpdate());

            // Same conditional URL flattening as the other branches.
            if (getFileContainer() != null && getFileContainer().getFile() != null) {
                values.put("media_originalUrl", getFileContainer().getFile().getOriginalUrl());

                if (getFileContainer().getFile().getThumbnail() != null) {
                    values.put("media_thumbnailUrl", getFileContainer().getFile().getThumbnail().getOriginalUrl());
                }

                if (getFileContainer().getFile().getBigThumbnail() != null) {
                    values.put("media_bigThumbnailUrl", getFileContainer().getFile().getBigThumbnail().getOriginalUrl());
                }
            }

            values.put("media_fileType", getFileType());
            values.put("media_url", getUrl());

            values.put("media_mediaContentId", getMediaContentId());
        }

    }

    /**
     * Mirrors writeToParcel field for field, after the superclass fields. Each value is preceded
     * by an int that is 1 when the value was present. Adding, removing or reordering a field on
     * one side only shifts every later read.
     */
    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);

        if (in.readInt() == 1) {
            setFkAuditItemId(in.readLong());
        }

        if (in.readInt() == 1) {
            setMediaId(in.readLong());
        }

        if (in.readInt() == 1) {
            setName(in.readString());
        }

        if (in.readInt() == 1) {
            setContentType(in.readString());
        }

        if (in.readInt() == 1) {
            setContent(in.readString());
        }

        // Booleans take two ints: a presence flag, then 1 or 0. For example, false is written as
        // 1, 0, and null as a single 0.
        if (in.readInt() == 1) {
            setIsDestroy(in.readInt() == 1);
        }

        if (in.readInt() == 1) {
            setmIsOnluNameUpdate(in.readInt() == 1);
        }

        if (in.readInt() == 1) {
            // Nested parcelables are read with the class loader of their own class.
            setFileContainer((FileContainer) in.readParcelable(FileContainer.class.getClassLoader()));
        }

        if (in.readInt() == 1) {
            setFileType(in.readString());
        }


        if (in.readInt() == 1) {
            setUrl(in.readString());
        }

        if (in.readInt() == 1) {
            setMediaContentId(in.readLong());
        }

        if (in.readInt() == 1) {
            // Parent references travel inside the parcel, so an unparceled record still routes
            // populateContentValues to the same table family, unlike a record built from a cursor.
            setAuditItem((RemoteAuditItem) in.readParcelable(RemoteAuditItem.class.getClassLoader()));
        }

        if (in.readInt() == 1) {
            setmAssets((RemoteAsset) in.readParcelable(RemoteAsset.class.getClassLoader()));
        }

        if (in.readInt() == 1) {
            setmAssetFKId(in.readLong());
        }

        if (in.readInt() == 1) {
            setmCorrectiveAction((RemoteCorrectiveAction) in.readParcelable(RemoteCorrectiveAction.class.getClassLoader()));
        }
        if (in.readInt() == 1) {
            setmLocalCAFKId(in.readLong());
        }
        if (in.readInt() == 1) {
            setRemoteTemplateItem((RemoteTemplateItem) in.readParcelable(RemoteTemplateItem.class.getClassLoader()));
        }
        if (in.readInt() == 1) {
            // This is the last value written by writeToParcel, so nothing may be read after it.
            setLocalTemplateId(in.readLong());
        }


    }

    public void setAuditItem(RemoteAuditItem auditItem) {
        mAuditItem = auditItem;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public void setContentType(String contentType) {
        mContentType = contentType;
    }

    public void setFileContainer(FileContainer fileContainer) {
        mFileContainer = fileContainer;
    }

    public void setFileType(String fileType) {
        mFileType = fileType;
    }

    public void setFkAuditItemId(Long fkAuditItemId) {
        mFkAuditItemId = fkAuditItemId;
    }

    public void setIsDestroy(Boolean isDestroy) {
        mIsDestroy = isDestroy;
    }

    /**
     * This object is kept only in memory; it is not persisted or parceled.
     */
    public void setMediaContent(MediaContent content) {
        this.mMediaContent = content;
    }

    public void setMediaContentId(Long mediaContentId) {
        mMediaContentId = mediaContentId;
    }

    public void setMediaId(Long mediaId) {
        mMediaId = mediaId;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    /**
     * Lists ids, name, content type, both flags, file type and URL. Content, the file container,
     * parent references and media content are left out.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("RemoteMedia{");

        sb.append("mFkAuditItemId=");
        sb.append(mFkAuditItemId);
        sb.append(", mMediaId=");
        sb.append(mMediaId);
        sb.append(", mName='");
        sb.append(mName);
        sb.append('\'');
        sb.append(", mContentType='");
        sb.append(mContentType);
        sb.append('\'');
        sb.append(", mIsDestroy=");
        sb.append(mIsDestroy);
        sb.append(", mIsOnluNameUpdate=");
        sb.append(mIsOnluNameUpdate);
        sb.append(", mFileType='");
        sb.append(mFileType);
        sb.append('\'');
        sb.append(", mUrl='");
        sb.append(mUrl);
        sb.append('\'');
        sb.append('}');

        return sb.toString();
    }

    /**
     * Writes the superclass fields first, then each field of this class as a presence flag
     * followed by the value when non-null. mMediaContent is not written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        // The flag is written even when the value is absent, so the reader always finds one int
        // per field.
        dest.writeInt(getFkAuditItemId() != null ? 1 : 0);
        if (getFkAuditItemId() != null) {
            dest.writeLong(getFkAuditItemId());
        }

        dest.writeInt(getMediaId() != null ? 1 : 0);
        if (getMediaId() != null) {
            dest.writeLong(getMediaId());
        }

        dest.writeInt(getName() != null ? 1 : 0);
        if (getName() != null) {
            dest.writeString(getName());
        }

        dest.writeInt(getContentType() != null ? 1 : 0);
        if (getContentType() != null) {
            dest.writeString(getContentType());
        }

        dest.writeInt(getContent() != null ? 1 : 0);
        if (getContent() != null) {
            dest.writeString(getContent());
        }

        // The unboxing on the next branch is reached only after the null check, so a null flag
        // writes only the 0 presence marker.
        dest.writeInt(isDestroy() != null ? 1 : 0);
        if (isDestroy() != null) {
            dest.writeInt(isDestroy() ? 1 : 0);
        }

        dest.writeInt(getmIsOnluNameUpdate() != null ? 1 : 0);
        if (getmIsOnluNameUpdate() != null) {
            dest.writeInt(getmIsOnluNameUpdate() ? 1 : 0);
        }

        dest.writeInt(getFileContainer() != null ? 1 : 0);
        if (getFileContainer() != null) {
            // flags are passed through unchanged to nested parcelables.
            dest.writeParcelable(getFileContainer(), flags);
        }

        dest.writeInt(getFileType() != null ? 1 : 0);
        if (getFileType() != null) {
            dest.writeString(getFileType());
        }

        dest.writeInt(getUrl() != null ? 1 : 0);
        if (getUrl() != null) {
            dest.writeString(getUrl());
        }

        dest.writeInt(getMediaContentId() != null ? 1 : 0);
        if (getMediaContentId() != null) {
            dest.writeLong(getMediaContentId());
        }

        // Parent objects are parceled in full, which keeps the table routing used by
        // populateContentValues.
        dest.writeInt(getAuditItem() != null ? 1 : 0);
        if (getAuditItem() != null) {
            dest.writeParcelable(getAuditItem(), flags);
        }

        dest.writeInt(getmAssets() != null ? 1 : 0);
        if (getmAssets() != null) {
            dest.writeParcelable(getmAssets(), flags);
        }

        dest.writeInt(getmAssetFKId() != null ? 1 : 0);
        if (getmAssetFKId() != null) {
            dest.writeLong(getmAssetFKId());
        }

        dest.writeInt(getmCorrectiveAction() != null ? 1 : 0);
        if (getmCorrectiveAction() != null) {
            dest.writeParcelable(getmCorrectiveAction(), flags);
        }

        dest.writeInt(getmLocalCAFKId() != null ? 1 : 0);
        if (getmLocalCAFKId() != null) {
            dest.writeLong(getmLocalCAFKId());
        }

        dest.writeInt(getRemoteTemplateItem() != null ? 1 : 0);
        if (getRemoteTemplateItem() != null) {
            dest.writeParcelable(getRemoteTemplateItem(), flags);
        }

        // The last entry of the parcel layout; readFromParcel reads it last as well.
        dest.writeInt(getLocalTemplateId() != null ? 1 : 0);
        if (getLocalTemplateId() != null) {
            dest.writeLong(getLocalTemplateId());
        }
    }

    public RemoteCorrectiveAction getmCorrectiveAction() {
        return mCorrectiveAction;
    }

    /**
     * Takes effect in populateContentValues only while no asset is set.
     */
    public void setmCorrectiveAction(RemoteCorrectiveAction mCorrectiveAction) {
        this.mCorrectiveAction = mCorrectiveAction;
    }

    public Long getmLocalCAFKId() {
        return mLocalCAFKId;
    }

    /**
     * Written to camedia_localfkCaId by the corrective action branch.
     */
    public void setmLocalCAFKId(Long mLocalCAFKId) {
        this.mLocalCAFKId = mLocalCAFKId;
    }

    /**
     * Takes effect in populateContentValues only while neither an asset nor a corrective action is
     * set.
     */
    public void setRemoteTemplateItem(RemoteTemplateItem remoteTemplateItem) {
        this.remoteTemplateItem = remoteTemplateItem;
    }

    public RemoteTemplateItem getRemoteTemplateItem() {
        return remoteTemplateItem;
    }

    /**
     * Written to templatemedia_fkTemplateItemId by the template branch. The cursor constructors
     * fill it from the audit item or template item foreign key.
     */
    public void setLocalTemplateId(Long localTemplateItemId) {
        mLocalTemplateItemId = localTemplateItemId;
    }

    public Long getLocalTemplateId() {
        return mLocalTemplateItemId;
    }

    public Boolean getmIsOnluNameUpdate() {
        return mIsOnluNameUpdate;
    }

    /**
     * Persisted under the *_mIsOnluNameUpdate column of each prefix and parceled; not sent through
     * Gson.
     */
    public void setmIsOnluNameUpdate(Boolean mIsOnluNameUpdate) {
        this.mIsOnluNameUpdate = mIsOnluNameUpdate;
    }

    public RemoteAsset getmAssets() {
        return mAssets;
    }

    /**
     * A non-null asset sends populateContentValues to the assetmedia_ columns, ahead of any
     * corrective action or template item.
     */
    public void setmAssets(RemoteAsset mAssets) {
        this.mAssets = mAssets;
    }

    public Long getmAssetFKId() {
        return mAssetFKId;
    }

    /**
     * Written to assetmedia_fkAssetId by the asset branch and read back by the type 1 cursor
     * constructor.
     */
    public void setmAssetFKId(Long mAssetFKId) {
        this.mAssetFKId = mAssetFKId;
    }

}
