/*
 * Builds and migrates the app's local SQLite database, which stores templates, audits, facilities,
 * media, tasks, actions, tags and registers. A single shared helper per process is handed out by
 * getInstance. A fresh install runs onCreate, which creates the whole current schema at once. An
 * older install runs onUpgrade. Below version 34 it drops the tables and rebuilds them, and from
 * 34 upward it falls through one step per version. Two helpers support the upgrades: hasColumn
 * lets some steps skip columns that are already present, and moveBlobsToMediaContent moves base64
 * media text out of rows into files on disk.
 */
package app.database.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;

import com.belmenix.audit.models.MediaContent;

import app.audit.tasks.AuditUtilsKt;
import app.support.AppUtils;
import app.sync.FullSyncManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Open helper for one database file. Foreign-key enforcement is switched on each time a connection
 * opens, and the schema is created or stepped forward to DATABASE_VERSION.
 */
public class AuditDatabase extends SQLiteOpenHelper {

    /**
     * Raising this number makes the framework call onUpgrade with the stored version as
     * oldVersion. Each value from 34 to 48 has its own case in the switch there. A new version
     * needs a matching case placed before default, and the same change has to go into onCreate.
     */
    private static final int DATABASE_VERSION = 49;
    /**
     * File name the framework uses to open or create the database in the app's database directory.
     */
    public static final String DATABASE_NAME = "belmenix.db";

    /**
     * Lazily created shared instance. It is guarded by the synchronized getInstance and kept for
     * the life of the process.
     */
    private static AuditDatabase mInstance;

    /**
     * Context used during upgrades to find the media directory, build new media file paths and
     * reach the external cache directory.
     */
    private final Context mContext;

    /**
     * Stores the given context for later file work. getInstance always passes the application
     * context, so no Activity is held by the long-lived singleton.
     */
    public AuditDatabase(final Context applicationContext) {
        super(applicationContext, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = applicationContext;
    }

    /**
     * The first call creates the instance, and every later call returns that same object whatever
     * context it passes. Being synchronized, two threads calling at once cannot create two
     * helpers.
     */
    public static synchronized AuditDatabase getInstance(Context applicationContext) {
        if (mInstance == null) {
            mInstance = new AuditDatabase(applicationContext.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * Only delegates to SQLiteOpenHelper, whose default throws when the stored version is higher
     * than DATABASE_VERSION. Opening a database written by a newer schema therefore fails rather
     * than being changed.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        super.onDowngrade(db, oldVersion, newVersion);
    }

    @Override
    public void onOpen(final SQLiteDatabase db) {
        super.onOpen(db);
        // foreign_keys is a per-connection SQLite setting, so it has to be set on every open.
        // Without it, the ON DELETE CASCADE clauses in the schema have no effect. A read-only
        // connection cannot delete rows, so it is skipped.
        if (!db.isReadOnly()) {
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }

    /**
     * Builds the full current schema on a fresh install, and is also reached from onUpgrade for
     * stores older than version 34. Most tables share one layout: a local autoincrement __id, a
     * unique remote id column, auth defaulting to 15, and syncStatus and isDeleted defaulting to
     * 0.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Template table
        db.execSQL("create table template(template__id integer primary key autoincrement, template_auth integer default 15, template_createdAt text,template_updatedAt text,template_syncStatus integer not null default 0,template_isDeleted integer not null default 0,template_templateId integer unique, template_language text,template_title text,template_scope text,template_statuses text,template_linkifyItems integer,template_priceInCents integer,template_applePurchaseId text,template_useCount integer,template_downloadCount text,template_unlocked integer,template_itemsUpdatedAt text,template_cutom_label text,template_url text,template_page integer not null,template_companyId integer);");

        // One row per custom-field name per template, enforced by the composite primary key.
        // Deleting the template row cascades to its fields once foreign keys are on.
        db.execSQL("create table templateCustomField(templateCustomField_localTemplateId integer references template (template__id) on delete cascade, templateCustomField_name text not null, primary key (templateCustomField_localTemplateId, templateCustomField_name));");

        // TemplateItem table
        db.execSQL("create table templateItem(templateItem__id integer primary key autoincrement, templateItem_auth integer default 15, templateItem_createdAt text,templateItem_updatedAt text,templateItem_syncStatus integer not null default 0,templateItem_isDeleted integer not null default 0,templateItem_localTemplateId integer, templateItem_templateItemId integer unique, templateItem_name text,templateItem_status text,templateItem_jumpindicator text,templateItem_jumpcode text,templateItem_questioncode text,templateItem_statusValue integer,templateItem_notes text,templateItem_requirement text,templateItem_weight integer,templateItem_grouping text,templateItem_position integer,templateItem_details text,templateItem_detailsWithLinks text,templateItem_additionalInfo text,templateItem_filesUpdatedAt text,templateItem_url text,templateItem_page integer,templateItem_statustext text,templateItem_statuscolor text, FOREIGN KEY (templateItem_localTemplateId) REFERENCES template (template__id) ON DELETE CASCADE);");

        // Indexes the item-to-template link, so listing a template's items and the cascade delete
        // from template do not scan the whole table. Case 38 creates the same index on upgraded
        // stores.
        db.execSQL("CREATE INDEX templateItem_localTemplateId ON templateItem (templateItem_localTemplateId);");

        // facility is the parent for audit, assets and register rows. Deleting a facility cascades
        // through their foreign keys.
        db.execSQL("create table facility(facility__id integer primary key autoincrement, facility_auth integer default 15, facility_createdAt text,facility_updatedAt text,facility_syncStatus integer not null default 0,facility_isDeleted integer not null default 0,facility_companyId integer,facility_jurisdictionId integer,facility_plantManagerId integer,facility_facilityId integer unique,facility_name text,facility_street text,facility_city text,facility_province text,facility_country text,facility_postalCode text,facility_primaryActivity text,facility_url text,facility_page integer);");

        // Audit table
        db.execSQL("create table audit(audit__id integer primary key autoincrement, audit_auth integer default 15,audit_createdAt text,audit_updatedAt text,audit_syncStatus integer not null default 0,audit_isDeleted integer not null default 0,audit_localFacilityId integer, audit_localAuditorId integer, audit_templateId integer, audit_auditorId integer, audit_auditId integer unique, audit_date text,audit_language text,audit_title text,audit_scope text,audit_statuses text,audit_state text,audit_completedAt text,audit_archived integer default 0,audit_url text,audit_reportUrl text,audit_page integer,audit_obligationID integer,audit_signatureBase64 text,audit_cutom_label text,audit_facilityAssetId integer, FOREIGN KEY (audit_localFacilityId) REFERENCES facility (facility__id) ON DELETE CASCADE);");

        db.execSQL("create table auditCustomField(auditCustomField_localAuditId integer references audit (audit__id) on delete cascade, auditCustomField_remoteId integer, auditCustomField_name text not null, auditCustomField_value text, primary key (auditCustomField_localAuditId, auditCustomField_name));");

        // AuditItem table
        db.execSQL("create table auditItem(auditItem__id integer primary key autoincrement, auditItem_auth integer default 15, auditItem_createdAt text,auditItem_updatedAt text,auditItem_syncStatus integer not null default 0,auditItem_isDeleted integer not null default 0,auditItem_localAuditId integer, auditItem_checklistItemId integer unique, auditItem_name text,auditItem_status text,auditItem_jumpindicator text,auditItem_jumpcode text,auditItem_questioncode text,auditItem_statusValue integer,auditItem_notes text,auditItem_requirement text,auditItem_weight integer,auditItem_grouping text,auditItem_position integer,auditItem_details text,auditItem_detailsWithLinks text,auditItem_additionalInfo text,auditItem_filesUpdatedAt text,auditItem_url text,auditItem_page integer,auditItem_assets integer,auditItem_statustext text,auditItem_statuscolor text,auditItem_statuscolorserver text, FOREIGN KEY (auditItem_localAuditId) REFERENCES audit (audit__id) ON DELETE CASCADE);");

        // User table
        db.execSQL("create table user(user__id integer primary key autoincrement, user_auth integer default 15, user_createdAt text,user_updatedAt text,user_syncStatus integer not null default 0,user_isDeleted integer not null default 0,user_userId integer unique,user_email text not null,user_firstName text,user_lastName text,user_page integer);");

        // Company table
        db.execSQL("create table company(company__id integer primary key autoincrement, company_auth integer default 15, company_createdAt text,company_updatedAt text,company_syncStatus integer not null default 0,company_isDeleted integer not null default 0,company_companyId integer unique,company_trialDaysLeft integer);");

        // CorrectiveAction table
        db.execSQL("create table corrective_action(corrective_action__id integer primary key autoincrement, corrective_action_auth integer default 15, corrective_action__action text, corrective_action__dueDate text,corrective_action_updatedAt text,corrective_action_createdAt text,corrective_action_syncStatus integer not null default 0,corrective_action_isDeleted integer not null default 0,corrective_action_completed integer not null default 0,corrective_action_personResponsibleId integer, corrective_action_localItemAuditId integer, corrective_action_correctiveActionItemId integer, corrective_action_completionNote text,corrective_action_url text,corrective_action_page integer,corrective_action_note_required integer not null default 0, FOREIGN KEY (corrective_action_localItemAuditId) REFERENCES auditItem (auditItem__id) ON DELETE CASCADE);");

        // Media table
        db.execSQL("create table media(media__id integer primary key autoincrement, media_auth integer default 15, media_createdAt text,media_updatedAt text,media_syncStatus integer not null default 0,media_isDeleted integer not null default 0,media_fkAuditItemId integer, media_mediaId integer,media_name text not null,media_contentType text,media_content text,media_isDestroy integer,media_mIsOnluNameUpdate integer,media_originalUrl text,media_thumbnailUrl text,media_bigThumbnailUrl text,media_fileType text,media_url text,media_mediaContentId integer references mediaContent (mediaContent__id));");

        // Assets table
        db.execSQL("create table assets(assets__id integer primary key autoincrement, assets_auth integer default 15, assets__title text, assets__description text,assets_updatedAt text,assets_createdAt text,assets_syncStatus integer not null default 0,assets_isDeleted integer not null default 0,assets_code text,assets_created_by_id integer, assets_localFacilityID integer, assets_assetsID integer unique, assets_url text,assets_page integer,assets_localItemAuditId integer,  FOREIGN KEY (assets_localItemAuditId) REFERENCES auditItem (auditItem__id) ON DELETE CASCADE, FOREIGN KEY (assets_localFacilityID) REFERENCES facility (facility__id) ON DELETE CASCADE);");

        // Status table
        db.execSQL("create table status(status__id integer primary key autoincrement, status_text text,status_color text,status_itemid integer);");

        // Media templates table
        db.execSQL("create table templatemedia(templatemedia__id integer primary key autoincrement, templatemedia_auth integer default 15, templatemedia_createdAt text,templatemedia_updatedAt text,templatemedia_syncStatus integer not null default 0,templatemedia_isDeleted integer not null default 0,templatemedia_fkTemplateItemId integer, templatemedia_mediaId integer,templatemedia_name text not null,templatemedia_contentType text,templatemedia_content text,templatemedia_isDestroy integer,templatemedia_mIsOnluNameUpdate integer,templatemedia_originalUrl text,templatemedia_thumbnailUrl text,templatemedia_bigThumbnailUrl text,templatemedia_fileType text,templatemedia_url text,templatemedia_mediaContentId integer references mediaContent (mediaContent__id));");

        // Media assets table
        db.execSQL("create table assetmedia(assetmedia__id integer primary key autoincrement, assetmedia_auth integer default 15, assetmedia_createdAt text,assetmedia_updatedAt text,assetmedia_syncStatus integer not null default 0,assetmedia_isDeleted integer not null default 0,assetmedia_fkAssetId integer, assetmedia_mediaId integer,assetmedia_name text not null,assetmedia_contentType text,assetmedia_content text,assetmedia_isDestroy integer,assetmedia_mIsOnluNameUpdate integer,assetmedia_originalUrl text,assetmedia_thumbnailUrl text,assetmedia_bigThumbnailUrl text,assetmedia_fileType text,assetmedia_url text,assetmedia_mediaContentId integer references mediaContent (mediaContent__id));");

        // Task table
        db.execSQL("create table tasks(tasks__id integer primary key autoincrement, tasks_auth integer default 15, tasks_updatedAt text,tasks_createdAt text,tasks_syncStatus integer not null default 0,tasks_isDeleted integer not null default 0,tasks_taskId integer,tasks_type text, tasks_date text,tasks_completed integer not null default 0,tasks_personResponsibleId integer, tasks_facilityId integer, tasks_title text,tasks_page integer,tasks_originalid integer,tasks_originaltemplate_id integer,tasks_originalcompleted integer,tasks_originalincident_id integer,tasks_originalaction text,tasks_originalduedate text,tasks_originaldescription text,tasks_originalnoterequired integer);");

        // Corrective action media table
        db.execSQL("create table camedia(camedia__id integer primary key autoincrement, camedia_auth integer default 15, camedia_createdAt text,camedia_updatedAt text,camedia_syncStatus integer not null default 0,camedia_isDeleted integer not null default 0,camedia_fkCaId integer, camedia_localfkCaId integer, camedia_mediaId integer,camedia_name text not null,camedia_contentType text,camedia_content text,camedia_isDestroy integer,camedia_mIsOnluNameUpdate integer,camedia_originalUrl text,camedia_thumbnailUrl text,camedia_bigThumbnailUrl text,camedia_fileType text,camedia_url text,camedia_mediaContentId integer references mediaContent (mediaContent__id));");

        // groups_name is required, and groups_groupId is unique, so a second row with the same
        // remote id fails to insert.
        db.execSQL("create table groups(groups__id integer primary key autoincrement, groups_auth integer default 15, groups_createdAt text,groups_updatedAt text,groups_syncStatus integer not null default 0,groups_isDeleted integer not null default 0,groups_groupId integer unique,groups_name text not null,groups_virtual_group integer,groups_page integer);");

        // Holds file paths for media moved out of row text. The path must be unique, so two rows
        // cannot share one file. Several rows may leave eTag NULL, because SQLite's UNIQUE ignores
        // NULLs. The media tables above name this table before it exists, which SQLite accepts
        // because a foreign-key parent is only looked up when rows are written.
        db.execSQL("create table mediaContent(mediaContent__id integer primary key autoincrement, mediaContent_path text not null unique,mediaContent_eTag text unique);");

        // Tags are shared by templates, audits and tasks through the three link tables that
        // follow.
        db.execSQL("create table tag(tag__id integer primary key autoincrement, tag_createdAt text,tag_updatedAt text,tag_syncStatus integer not null default 0,tag_isDeleted integer not null default 0,tag_tagId integer unique, tag_name text);");

        // Links a template to a tag. The composite key blocks duplicate pairs, and deleting either
        // side removes the link.
        db.execSQL("create table templateTag(templateTag_localTemplateId integer not null references template (template__id) on delete cascade, templateTag_localTagId integer not null references tag (tag__id) on delete cascade, primary key (templateTag_localTemplateId, templateTag_localTagId));");

        // Same pattern as templateTag, for audits.
        db.execSQL("create table auditTag(auditTag_localAuditId integer not null references audit (audit__id) on delete cascade, auditTag_localTagId integer not null references tag (tag__id) on delete cascade, primary key (auditTag_localAuditId, auditTag_localTagId));");

        // Same pattern as templateTag, for tasks. It cascades from tasks__id, the local key, not
        // from the remote tasks_taskId.
        db.execSQL("create table taskTag(taskTag_localTaskId integer not null references tasks (tasks__id) on delete cascade, taskTag_localTagId integer not null references tag (tag__id) on delete cascade, primary key (taskTag_localTaskId, taskTag_localTagId));");

        // The four integer link columns point at companyTemplateId, departmentTagId,
        // actionSectionId and actionId, which are created below. With foreign keys on, a non-NULL
        // value in one of them needs a matching row there, while NULL always passes.
        db.execSQL("create table if not exists internalaction(internalaction__id integer primary key autoincrement, internalaction_auth integer default 15, internalaction_updatedAt text, internalaction_createdAt text,internalaction_syncStatus integer not null default 0,internalaction_isDeleted integer not null default 0,internalaction_actionId integer, internalaction_title text, internalaction_dueDate text,internalaction_note text,internalaction_responsibleGroupId integer,internalaction_createdById integer, internalaction_facilityId integer, internalaction_facilityAssetId integer, internalaction_frequencyCount integer, internalaction_frequencyUnit integer, internalaction_recurrenceEndDate text, internalaction_originalType text, internalaction_assignedById integer, internalaction_companyId integer, internalaction_completed integer, internalaction_completedAt integer, internalaction_actionCreatedAt text, internalaction_actionUpdatedAt text, internalaction_completionNote text,internalaction_companyTemplateIds integer, internalaction_departmentTagIds integer, internalaction_activitySectionIds integer, internalaction_activityIds integer, internalaction_tagsTds text, internalaction_templatesIds text, internalaction_noterequired integer,  FOREIGN KEY (internalaction_companyTemplateIds) REFERENCES companyTemplateId (companyTemplateId__id) ON DELETE CASCADE FOREIGN KEY (internalaction_departmentTagIds) REFERENCES departmentTagId (departmentTagId__id) ON DELETE CASCADE FOREIGN KEY (internalaction_activitySectionIds) REFERENCES actionSectionId (actionSectionId__id) ON DELETE CASCADE FOREIGN KEY (internalaction_activityIds) REFERENCES actionId (actionId__id) ON DELETE CASCADE);");

        // Each register row may belong to one local facility, and it is removed when that facility
        // is deleted.
        db.execSQL("create table register(register__id integer primary key autoincrement, register_registerId integer unique,register_name text,register_facilitiesName text,register_createdAt text,register_updatedAt text,register_syncStatus integer not null default 0,register_isDeleted integer not null default 0,register_localFacilityId integer,  FOREIGN KEY (register_localFacilityId) REFERENCES facility (facility__id) ON DELETE CASCADE);");

        // Pairs register and facility ids with no foreign keys, so deletes elsewhere never remove
        // these rows. The composite key only stops the same pair from being stored twice.
        db.execSQL("create table facilityRegister(facilityRegister_registerId integer not null ,facilityRegister_facilityId integer not null ,primary key (facilityRegister_registerId, facilityRegister_facilityId));");

        // Refers to legislation and register by plain id columns with no foreign key, so those
        // links are not checked by SQLite.
        db.execSQL("create table activity(activity__id integer primary key autoincrement, activity_activityID integer unique,activity_name text,activity_createdAt text,activity_updatedAt text,activity_syncStatus integer not null default 0,activity_isDeleted integer not null default 0,activity_legislationID integer,activity_legislationInfoID integer,activity_legislationLock integer not null default 0,activity_registerId integer,activity_notes text,activity_subActivity text,activity_titleOrLegislationInfoTitle text);");

        // legislation_legislationID is unique, so each remote legislation record is stored at most
        // once.
        db.execSQL("create table legislation(legislation__id integer primary key autoincrement, legislation_createdAt text,legislation_updatedAt text,legislation_syncStatus integer not null default 0,legislation_isDeleted integer not null default 0,legislation_mediaContentId integer, legislation_descriptionn text,legislation_filePath text,legislation_languageCode text,legislation_legislationID integer unique,legislation_shortName text,legislation_title text,legislation_section_class_obligation_count integer,legislation_locked text,legislation_repeal_date text,legislation_publication_date text,legislation_first_effective_date text,legislation_last_mod_date text,legislation_url text,legislation_alternative_media_url text,legislation_alternative_link1 text,legislation_alternative_link2 text);");

        // The integer primary key is declared without autoincrement, so a caller can insert the id
        // itself. The value matches what internalaction's link column stores. The same applies to
        // the next three tables.
        db.execSQL("create table companyTemplateId(companyTemplateId__id integer, companyTemplateId_auth integer default 15, companyTemplateId_updatedAt text, companyTemplateId_createdAt text,companyTemplateId_syncStatus integer not null default 0,companyTemplateId_isDeleted integer not null default 0,companyTemplateId_companyTemplateId integer not null default 0,primary key (companyTemplateId__id));");

        // Target of internalaction_departmentTagIds. Its layout is identical to companyTemplateId
        // apart from the not-null default on the last column.
        db.execSQL("create table departmentTagId(departmentTagId__id integer, departmentTagId_auth integer default 15, departmentTagId_updatedAt text, departmentTagId_createdAt text,departmentTagId_syncStatus integer not null default 0,departmentTagId_isDeleted integer not null default 0,departmentTagId_companyTemplateId integer,primary key (departmentTagId__id));");

        // Target of internalaction_activitySectionIds.
        db.execSQL("create table actionSectionId(actionSectionId__id integer, actionSectionId_auth integer default 15, actionSectionId_updatedAt text, actionSectionId_createdAt text,actionSectionId_syncStatus integer not null default 0,actionSectionId_isDeleted integer not null default 0,actionSectionId_companyTemplateId integer,primary key (actionSectionId__id));");

        // Target of internalaction_activityIds.
        db.execSQL("create table actionId(actionId__id integer, actionId_auth integer default 15, actionId_updatedAt text, actionId_createdAt text,actionId_syncStatus integer not null default 0,actionId_isDeleted integer not null default 0,actionId_companyTemplateId integer,primary key (actionId__id));");

        // The three company custom-field tables are built by their own classes. Cases 45 and 46 of
        // onUpgrade make the same calls for upgraded stores.
        TemplateCompanyCustomFieldTable.createTable(db);
        AuditCompanyCustomFieldTable.createTable(db);
        InternalActionCompanyCustomFieldTable.createTable(db);

    }


    /**
     * Runs inside the framework's upgrade transaction, so any exception thrown here rolls the
     * schema back and leaves the stored version unchanged. No case in the switch has a break.
     * Starting from oldVersion, every later step runs in order: an upgrade from 45 runs the steps
     * for 45, 46, 47 and 48 and then reaches default.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Stores older than 34 are not migrated step by step. Their listed tables are dropped, so
        // the local rows in them are lost, and onCreate builds everything fresh.
        if (oldVersion < 34) {
            AppUtils.execStatements(db,
                    "DROP TABLE IF EXISTS template",
                    "DROP TABLE IF EXISTS templateItem",
                    "DROP TABLE IF EXISTS facility",
                    "DROP TABLE IF EXISTS audit");
            AppUtils.execStatements(db,
                    "DROP TABLE IF EXISTS auditItem",
                    "DROP TABLE IF EXISTS user",
                    "DROP TABLE IF EXISTS company",
                    "DROP TABLE IF EXISTS corrective_action");
            AppUtils.execStatements(db,
                    "DROP TABLE IF EXISTS media",
                    "DROP TABLE IF EXISTS assets",
                    "DROP TABLE IF EXISTS status",
                    "DROP TABLE IF EXISTS templatemedia");
            AppUtils.execStatements(db,
                    "DROP TABLE IF EXISTS assetmedia",
                    "DROP TABLE IF EXISTS tasks",
                    "DROP TABLE IF EXISTS camedia",
                    "DROP TABLE IF EXISTS groups");
            AppUtils.execStatements(db,
                    "DROP TABLE IF EXISTS tag", "DROP TABLE IF EXISTS internalaction",
                    "DROP TABLE IF EXISTS companyTemplateId",
                    "DROP TABLE IF EXISTS departmentTagId");
            AppUtils.execStatements(db,
                    "DROP TABLE IF EXISTS actionSectionId",
                    "DROP TABLE IF EXISTS actionId",
                    "DROP TABLE IF EXISTS templateCompanyCustomFieldTable",
                    "DROP TABLE IF EXISTS auditCompanyCustomField");
            AppUtils.execStatements(db,
                    "DROP TABLE IF EXISTS facilityRegister",
                    "DROP TABLE IF EXISTS register",
                    "DROP TABLE IF EXISTS activity",
                    "DROP TABLE IF EXISTS legislation");
            // onCreate already produces the full current schema, so none of the step cases below
            // apply.
            onCreate(db);
            // Returning here keeps the switch from applying the step cases on top of the fresh
            // schema.
            return;
        }

        // Each case is keyed by the version being left behind and deliberately falls into the next
        // one.
        switch(oldVersion) {
                case 34:
                // Sets the page column to 1 on every existing group row.
                db.execSQL("UPDATE groups SET groups_page = 1");

                case 35:
                // Fills the local corrective-action key from the remote one through a correlated
                // subquery. Only rows still NULL are touched. A camedia row whose remote id
                // matches no corrective action stays NULL.
                db.execSQL("UPDATE camedia SET camedia_localfkCaId = (SELECT corrective_action__id FROM corrective_action WHERE corrective_action_correctiveActionItemId = camedia_fkCaId) WHERE camedia_localfkCaId IS NULL");

                case 36:
                    // mediaContent must exist before the reference columns are added. SQLite
                    // allows ADD COLUMN with REFERENCES here because the new column defaults to
                    // NULL.
                    AppUtils.execStatements(db,
                            "create table mediaContent(mediaContent__id integer primary key autoincrement, mediaContent_path text not null unique,mediaContent_eTag text unique);",
                            "ALTER TABLE media ADD COLUMN media_mediaContentId INTEGER REFERENCES mediaContent (mediaContent__id)",
                            "ALTER TABLE camedia ADD COLUMN camedia_mediaContentId INTEGER REFERENCES mediaContent (mediaContent__id)",
                            "ALTER TABLE assetmedia ADD COLUMN assetmedia_mediaContentId INTEGER REFERENCES mediaContent (mediaContent__id)"
                    );
                    // Fourth reference column. It has to be in place before
                    // moveBlobsToMediaContent writes to it for templatemedia.
                    db.execSQL("ALTER TABLE templatemedia ADD COLUMN templatemedia_mediaContentId INTEGER REFERENCES mediaContent (mediaContent__id)");

                    // Makes sure the media directory exists before files are written into it. The
                    // mkdirs result is not checked.
                    AuditUtilsKt.getMediaDir(mContext).mkdirs();

                    // Each of the four media tables gets the same treatment, once its mediaContent
                    // column exists from the statements above.
                    moveBlobsToMediaContent(db, "media", "media__id",
                            "media_syncStatus", "media_content",
                            "media_mediaContentId");
                    moveBlobsToMediaContent(db, "camedia", "camedia__id",
                            "camedia_syncStatus", "camedia_content",
                            "camedia_mediaContentId");
                    moveBlobsToMediaContent(db, "assetmedia", "assetmedia__id",
                            "assetmedia_syncStatus", "assetmedia_content",
                            "assetmedia_mediaContentId");
                    moveBlobsToMediaContent(db, "templatemedia", "templatemedia__id",
                            "templatemedia_syncStatus", "templatemedia_content",
                            "templatemedia_mediaContentId");

                    // getExternalCacheDir returns null when external storage is not available,
                    // which the check below handles.
                    File externalCacheDir = mContext.getExternalCacheDir();
                    // Delete the loose "cache*" files lying next to the external cache directory.
                    if (externalCacheDir != null && externalCacheDir.getParentFile() != null) {
                        // Walks every entry in the directory that contains the external cache
                        // directory.
                        for (File f : externalCacheDir.getParentFile().listFiles()) {
                            // Both tests must pass for a delete. The cache directory itself starts
                            // with "cache" but is not a file, so it is kept. A plain file named,
                            // for example, "cache_123" is removed.
                            if (!f.getName().startsWith("cache") || !f.isFile())
                                continue;
                            // The result of delete is ignored, so a file that cannot be removed
                            // simply stays.
                            f.delete();
                        }
                    }

                // Adds the template and audit custom-field tables with the same definitions as
                // onCreate.
                case 37:
                    // Clearing updatedAt makes templates and audits count as not yet fetched.
                    AppUtils.execStatements(db,
                            "create table templateCustomField(templateCustomField_localTemplateId integer references template (template__id) on delete cascade, templateCustomField_name text not null, primary key (templateCustomField_localTemplateId, templateCustomField_name));",

                            "create table auditCustomField(auditCustomField_localAuditId integer references audit (audit__id) on delete cascade, auditCustomField_remoteId integer, auditCustomField_name text not null, auditCustomField_value text, primary key (auditCustomField_localAuditId, auditCustomField_name));",

                            "UPDATE template SET template_updatedAt = NULL",
                            "UPDATE audit SET audit_updatedAt = NULL"
                            );

                case 38:
                    // Adds the templateItem link index for stores created before it existed.
                    // Stores older than 34 never reach this line, because onCreate already made
                    // the index.
                    db.execSQL("CREATE INDEX templateItem_localTemplateId ON templateItem (templateItem_localTemplateId);");


                case 39:
                    // Rewrites every assetmedia_fkAssetId from the remote asset id to the local
                    // assets__id. For example, a value of 900 becomes 7 when the assets row with
                    // assets_assetsID 900 has assets__id 7. A value with no matching asset becomes
                    // NULL. The step is not idempotent, which is why it is tied to a single
                    // version.
                    db.execSQL("UPDATE assetmedia SET assetmedia_fkAssetId = (SELECT assets__id FROM assets WHERE assets_assetsID = assetmedia_fkAssetId)");

                case 40:
                    // Creates the tag table and its three link tables, in the order needed for the
                    // references to read sensibly.
                    AppUtils.execStatements(db,
                        "create table tag(tag__id integer primary key autoincrement, tag_createdAt text,tag_updatedAt text,tag_syncStatus integer not null default 0,tag_isDeleted integer not null default 0,tag_tagId integer unique, tag_name text);",

                        "create table templateTag(templateTag_localTemplateId integer not null references template (template__id) on delete cascade, templateTag_localTagId integer not null references tag (tag__id) on delete cascade, primary key (templateTag_localTemplateId, templateTag_localTagId));",

                        "create table auditTag(auditTag_localAuditId integer not null references audit (audit__id) on delete cascade, auditTag_localTagId integer not null references tag (tag__id) on delete cascade, primary key (auditTag_localAuditId, auditTag_localTagId));",

                        "create table taskTag(taskTag_localTaskId integer not null references tasks (tasks__id) on delete cascade, taskTag_localTagId integer not null references tag (tag__id) on delete cascade, primary key (taskTag_localTaskId, taskTag_localTagId));"
                        );

                case 41:
                    // Creates internalaction. The IF NOT EXISTS matters because case 42 repeats
                    // the same statement.
                    db.execSQL("create table if not exists internalaction(internalaction__id integer primary key autoincrement, internalaction_auth integer default 15, internalaction_updatedAt text, internalaction_createdAt text,internalaction_syncStatus integer not null default 0,internalaction_isDeleted integer not null default 0,internalaction_actionId integer, internalaction_title text, internalaction_dueDate text,internalaction_note text,internalaction_responsibleGroupId integer,internalaction_createdById integer, internalaction_facilityId integer, internalaction_facilityAssetId integer, internalaction_frequencyCount integer, internalaction_frequencyUnit integer, internalaction_recurrenceEndDate text, internalaction_originalType text, internalaction_assignedById integer, internalaction_companyId integer, internalaction_completed integer, internalaction_completedAt integer, internalaction_actionCreatedAt text, internalaction_actionUpdatedAt text, internalaction_completionNote text,internalaction_companyTemplateIds integer, internalaction_departmentTagIds integer, internalaction_activitySectionIds integer, internalaction_activityIds integer, internalaction_tagsTds text, internalaction_templatesIds text, internalaction_noterequired integer,  FOREIGN KEY (internalaction_companyTemplateIds) REFERENCES companyTemplateId (companyTemplateId__id) ON DELETE CASCADE FOREIGN KEY (internalaction_departmentTagIds) REFERENCES departmentTagId (departmentTagId__id) ON DELETE CASCADE FOREIGN KEY (internalaction_activitySectionIds) REFERENCES actionSectionId (actionSectionId__id) ON DELETE CASCADE FOREIGN KEY (internalaction_activityIds) REFERENCES actionId (actionId__id) ON DELETE CASCADE);");

                case 42:
                    // Repeats the internalaction statement, which is a no-op when case 41 already
                    // ran, and adds the first three link target tables.
                    AppUtils.execStatements(db,
                        "create table if not exists internalaction(internalaction__id integer primary key autoincrement, internalaction_auth integer default 15, internalaction_updatedAt text, internalaction_createdAt text,internalaction_syncStatus integer not null default 0,internalaction_isDeleted integer not null default 0,internalaction_actionId integer, internalaction_title text, internalaction_dueDate text,internalaction_note text,internalaction_responsibleGroupId integer,internalaction_createdById integer, internalaction_facilityId integer, internalaction_facilityAssetId integer, internalaction_frequencyCount integer, internalaction_frequencyUnit integer, internalaction_recurrenceEndDate text, internalaction_originalType text, internalaction_assignedById integer, internalaction_companyId integer, internalaction_completed integer, internalaction_completedAt integer, internalaction_actionCreatedAt text, internalaction_actionUpdatedAt text, internalaction_completionNote text,internalaction_companyTemplateIds integer, internalaction_departmentTagIds integer, internalaction_activitySectionIds integer, internalaction_activityIds integer, internalaction_tagsTds text, internalaction_templatesIds text, internalaction_noterequired integer,  FOREIGN KEY (internalaction_companyTemplateIds) REFERENCES companyTemplateId (companyTemplateId__id) ON DELETE CASCADE FOREIGN KEY (internalaction_departmentTagIds) REFERENCES departmentTagId (departmentTagId__id) ON DELETE CASCADE FOREIGN KEY (internalaction_activitySectionIds) REFERENCES actionSectionId (actionSectionId__id) ON DELETE CASCADE FOREIGN KEY (internalaction_activityIds) REFERENCES actionId (actionId__id) ON DELETE CASCADE);",

                    "create table companyTemplateId(companyTemplateId__id integer, companyTemplateId_auth integer default 15, companyTemplateId_updatedAt text, companyTemplateId_createdAt text,companyTemplateId_syncStatus integer not null default 0,companyTemplateId_isDeleted integer not null default 0,companyTemplateId_companyTemplateId integer not null default 0,primary key (companyTemplateId__id));",

                    "create table departmentTagId(departmentTagId__id integer, departmentTagId_auth integer default 15, departmentTagId_updatedAt text, departmentTagId_createdAt text,departmentTagId_syncStatus integer not null default 0,departmentTagId_isDeleted integer not null default 0,departmentTagId_companyTemplateId integer,primary key (departmentTagId__id));",

                    "create table actionSectionId(actionSectionId__id integer, actionSectionId_auth integer default 15, actionSectionId_updatedAt text, actionSectionId_createdAt text,actionSectionId_syncStatus integer not null default 0,actionSectionId_isDeleted integer not null default 0,actionSectionId_companyTemplateId integer,primary key (actionSectionId__id));");

        // Still part of case 42 despite its indentation, so it runs for every oldVersion from 34
        // to 42. It creates the fourth link target table, actionId.
        db.execSQL("create table actionId(actionId__id integer, actionId_auth integer default 15, actionId_updatedAt text, actionId_createdAt text,actionId_syncStatus integer not null default 0,actionId_isDeleted integer not null default 0,actionId_companyTemplateId integer,primary key (actionId__id));");

                case 43:
                    // Adds the facility asset column that onCreate already includes for fresh
                    // installs.
                    db.execSQL("ALTER TABLE audit ADD COLUMN audit_facilityAssetId INTEGER ");

                case 44:
                    // Case 41 or 42 may already have created internalaction with this column in
                    // place. A plain ALTER would then fail with a duplicate column, so the column
                    // is only added when hasColumn reports it missing.
                    if (!hasColumn(db, "internalaction", "internalaction_tagsTds")){
                    db.execSQL("ALTER TABLE internalaction ADD COLUMN internalaction_tagsTds TEXT ");
                    }
                    // Same guard for the templates column.
                    if (!hasColumn(db, "internalaction", "internalaction_templatesIds")){
                        db.execSQL("ALTER TABLE internalaction ADD COLUMN internalaction_templatesIds TEXT ");
                    }

                case 45:
                    // Adds the template and audit company custom-field tables through their own
                    // classes.
                    TemplateCompanyCustomFieldTable.createTable(db);
                    AuditCompanyCustomFieldTable.createTable(db);

                    // Calls FullSyncManager.stopSync during any upgrade that starts at version 45
                    // or earlier.
                    FullSyncManager.stopSync();


                case 46:
                    // Adds the internal-action company custom-field table.
                    InternalActionCompanyCustomFieldTable.createTable(db);

                case 47:
                    // Each ALTER in this case is guarded, so tables that already have the column,
                    // for example internalaction tables built by case 41 or 42, are left
                    // unchanged.
                    if (!hasColumn(db, "corrective_action", "corrective_action_note_required")){
                    db.execSQL("ALTER TABLE corrective_action ADD COLUMN corrective_action_note_required INTEGER ");
                    }

                    // Same guard for the tasks note column.
                    if (!hasColumn(db, "tasks", "tasks_originalnoterequired")){
                    db.execSQL("ALTER TABLE tasks ADD COLUMN tasks_originalnoterequired INTEGER ");
                    }

                    // Same guard for the internalaction note column.
                    if (!hasColumn(db, "internalaction", "internalaction_noterequired")){
                        db.execSQL("ALTER TABLE internalaction ADD COLUMN internalaction_noterequired TEXT ");
                    }

                case 48:
                    // Adds the register, facilityRegister, legislation and activity tables,
                    // matching onCreate.
                    AppUtils.execStatements(db,
                            "create table register(register__id integer primary key autoincrement, register_registerId integer unique,register_name text,register_facilitiesName text,register_createdAt text,register_updatedAt text,register_syncStatus integer not null default 0,register_isDeleted integer not null default 0,register_localFacilityId integer,  FOREIGN KEY (register_localFacilityId) REFERENCES facility (facility__id) ON DELETE CASCADE);",

                            "create table facilityRegister(facilityRegister_registerId integer not null ,facilityRegister_facilityId integer not null ,primary key (facilityRegister_registerId, facilityRegister_facilityId));",

                            "create table legislation(legislation__id integer primary key autoincrement, legislation_createdAt text,legislation_updatedAt text,legislation_syncStatus integer not null default 0,legislation_isDeleted integer not null default 0,legislation_mediaContentId integer, legislation_descriptionn text,legislation_filePath text,legislation_languageCode text,legislation_legislationID integer unique,legislation_shortName text,legislation_title text,legislation_section_class_obligation_count integer,legislation_locked text,legislation_repeal_date text,legislation_publication_date text,legislation_first_effective_date text,legislation_last_mod_date text,legislation_url text,legislation_alternative_media_url text,legislation_alternative_link1 text,legislation_alternative_link2 text);",

                            "create table activity(activity__id integer primary key autoincrement, activity_activityID integer unique,activity_name text,activity_createdAt text,activity_updatedAt text,activity_syncStatus integer not null default 0,activity_isDeleted integer not null default 0,activity_legislationID integer,activity_legislationInfoID integer,activity_legislationLock integer not null default 0,activity_registerId integer,activity_notes text,activity_subActivity text,activity_titleOrLegislationInfoTitle text);"
                    );

                // Every path through the fall-through chain ends here, including an upgrade that
                // starts at 48.
                default:
                    break;
        }
    }

    /**
     * Returns true only when the named column exists on the named table. A missing table makes
     * rawQuery throw, which is caught and reported as false. The table name is joined into the
     * SQL, so callers pass fixed names. For example, hasColumn(db, "tasks",
     * "tasks_originalnoterequired") returns true on a schema built by onCreate.
     */
    public final boolean hasColumn(SQLiteDatabase database, String tableName, String columnName) {
        // LIMIT 0 reads no rows, but the cursor still carries the full column list for
        // getColumnIndex. The try-with-resources closes the cursor on both paths.
        try (final Cursor cursor = database.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null)) {
            return cursor.getColumnIndex(columnName) != -1;
        } catch (Exception e) {
            return false; // Table or Column doesn't exist
        }
    }

    // Writes each unsynced base64 blob to a media file, links it through mediaContent and clears the blob column.
    public final void moveBlobsToMediaContent(final SQLiteDatabase db, final String table, final String idColumn,
                                         final String syncColumn, final String contentColumn,
                                         final String mediaContentIdColumn) {
        // Selects only rows whose sync status is non-zero and whose content is not NULL. Column 0
        // is the id and column 1 is the content, in the order given in the projection.
        try (Cursor cursor = db.query(table,
                new String[]{idColumn, contentColumn},
                syncColumn + "<> 0 AND " + contentColumn + " IS NOT NULL",
                null, null, null, null)) {
            // One file and one mediaContent row are produced for each selected row.
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                String base64contents = cursor.getString(1);

                // A new path is requested for each row, so the unique path constraint on
                // mediaContent is not hit by two rows.
                String mediaContentPath = AuditUtilsKt.newMediaFilePath(mContext);
                try {
                    // Base64.DEFAULT decoding throws IllegalArgumentException on malformed text.
                    // That exception is not the IOException caught below, so it leaves the method
                    // directly and aborts the upgrade.
                    byte[] blob = Base64.decode(base64contents, Base64.DEFAULT);
                    // The try-with-resources closes the stream even when write fails, so a file
                    // handle is not left open.
                    try (FileOutputStream fos = new FileOutputStream(mediaContentPath)) {
                        fos.write(blob);
                    }
                } catch (IOException e) {
                    // A write failure is rethrown unchecked. That rolls back the upgrade
                    // transaction, but files already written for earlier rows stay on disk.
                    throw new RuntimeException(e);
                }

                // A mediaContent row is built from the new path, and populateContentValues
                // supplies its column values.
                MediaContent mediaContent = new MediaContent(mediaContentPath);
                ContentValues values = new ContentValues();
                mediaContent.populateContentValues(values);
                // insert returns the new row's id, which the next update writes into the media
                // row.
                long mediaContentId = db.insert("mediaContent", null, values);

                values = new ContentValues();
                values.put(mediaContentIdColumn, mediaContentId);
                // The row is matched on its own local id, passed as a string bind argument.
                db.update(table, values, idColumn + " = ?", new String[]{id + ""});
            }
        }

        // Runs after the loop and clears the content column in every row of the table, including
        // rows with sync status 0 that the query skipped and so got no file.
        ContentValues values = new ContentValues();
        // The cast selects ContentValues.put(String, String). A bare null would be ambiguous
        // between its overloads, and the cast makes the column be set to SQL NULL.
        values.put(contentColumn, (String)null);
        // A null where clause makes the update apply to all rows of the table.
        db.update(table, values, null, null);
    }
}
