/*
 * Exposes the app's local audit SQLite database to the rest of the app through content URIs under
 * one authority. A static UriMatcher turns each request URI into an integer code. Then query,
 * getType, insert, update and delete each switch on that code to pick a table or a fixed join and,
 * for most item URIs, a row-id condition. Queries run through SQLiteQueryBuilder and return
 * cursors registered for change notification on the request URI. Update and delete run inside
 * their own transaction, and applyBatch wraps a whole batch in an outer transaction so its
 * operations commit or roll back together.
 */
package com.belmenix.audit.providers;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import app.database.tables.AuditDatabase;

import java.util.ArrayList;

/**
 * The only per-instance state is the database handle stored by onCreate. The matcher, its codes
 * and the URI constants are static and built once when the class loads, so they are shared by
 * every call.
 */
public class NMKContentProvider extends ContentProvider {

	private static final String TAG = NMKContentProvider.class.getSimpleName();

	/**
	 * Authority is a string which indicates where the provider resides.
	 * Provider must have a unique string as its content URI and a URI that
	 * begins with a unique string. It's recommended to use the fully
	 * qualified class name of the provider, class's package name
	 * (eg. com.belmenix.audit.providers.NMKContentProvider).
	 */
	public static final String AUTHORITY = "com.belmenix.audit.providers.NMKContentProvider";

	/**
	 * The scheme of the content URIs.
	 */
	public static final String SCHEME = "content";

	/*
	 * Usage of the URI Matcher (2 types of URI):
	 * 
	 * directory: For a collection:
	 * 	Format of URI: content://com.belmenix.audit.providers.NMKContentProvider/table_name
	 * 	example URI: "content://com.belmenix.audit.providers.NMKContentProvider/templateItems"
	 * 
	 * item: For a single row of data:
	 *  Format of URI: content://com.belmenix.audit.providers.NMKContentProvider/table_name/row_Id
	 * 	example URI: "content://com.belmenix.audit.providers.NMKContentProvider/templateItems/row_Id"
	 */

	/**
	 * Store all URI matchers into static variable sURIMatcher.
	 */
	private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	
	/**
	 * URI match codes.
	 */
	private static final int TEMPLATES_DIR = 0;
	/**
	 * These codes are used only as switch labels, so they just have to differ from one another;
	 * the gaps in the numbering carry no meaning. UriMatcher.NO_MATCH is -1, which keeps
	 * unregistered URIs out of every case and sends them to each method's default branch.
	 */
	private static final int TEMPLATE_ID = 1;
	private static final int TEMPLATE_ITEMS_DIR = 2;
	private static final int TEMPLATE_ITEM_ID = 3;
	private static final int FACILITIES_DIR	= 4;
	private static final int FACILITY_ID = 5;
	private static final int AUDITS_DIR	= 6;
	private static final int AUDIT_ID = 7;
	private static final int AUDIT_ITEMS_DIR = 8;
	private static final int AUDIT_ITEM_ID = 9;
	private static final int USERS_DIR = 10;
	private static final int USER_ID = 11;
	
	/**
	 * The FACILITY_AUDIT codes and the media codes route query to joins across several tables
	 * rather than to one table. Update and delete map the media and corrective-action codes to
	 * their single underlying table and reject the pure join codes.
	 */
	private static final int FACILITY_AUDITS_DIR = 12;
	private static final int FACILITY_AUDIT_ID = 13;
	private static final int FACILITY_AUDIT_ITEMS_DIR = 14;
	private static final int FACILITY_AUDIT_ITEM_ID = 15;
	private static final int FACILITY_AUDIT_USER_DIR = 16;
	private static final int FACILITY_AUDIT_ITEM_MEDIA_DIR = 17;
	private static final int FACILITY_AUDIT_ITEM_MEDIA_ID = 18;
	private static final int CORECTIVE_ACTION_DIR = 19;
	private static final int CORRECTIVE_ACTION_ID = 20;
	private static final int ASSETS_ACTION_DIR = 21;
	private static final int ASSETS_ACTION_ID = 22;
	
	private static final int MEDIATEMPLATE_ACTION_DIR = 25;
	private static final int MEDIATEMPLATE_ACTION_ID = 26;
	
	private static final int MEDIAASSETS_ACTION_DIR = 30;
	private static final int MEDIAASSETS_ACTION_ID = 31;
	
	private static final int TASKS_ACTION_DIR = 32;
	private static final int TASK_ACTION_ID = 33;
	
	private static final int MEDIACA_ACTION_DIR = 34;
	private static final int MEDIACA_ACTION_ID = 35;
	
	private static final int GROUP_DIR = 36;
	private static final int GROUP_ID = 37;
	
	/**
	 * Tag link codes (templateTags, auditTags, taskTags) exist only as collections. Rows in those
	 * link tables are addressed through a selection, never by an id in the URI.
	 */
	private static final int TAGS_DIR = 40;
	private static final int TAG_ID = 41;
	private static final int TEMPLATE_TAGS_DIR = 42;
	private static final int AUDIT_TAGS_DIR = 43;
	private static final int TASK_TAGS_DIR = 44;
	private static final int TO_COMPLETE_INTERNAL_ACTION_DIR = 45;
	
	private static final int TO_COMPLETE_INTERNAL_ACTION_ID = 46;
	private static final int COMPLETED_INTERNAL_ACTION_DIR = 47;
	private static final int COMPLETED_INTERNAL_ACTION_ID = 48;
	
	/**
	 * The three company custom-field codes are also collection-only. Together with the three tag
	 * link codes, they are the only ones insert accepts.
	 */
	private static final int TEMPLATE_COMPANY_CUSTOM_FIELDS_DIR = 49;
	private static final int AUDIT_COMPANY_CUSTOM_FIELDS_DIR = 50;
	private static final int INTERNAL_ACTION_COMPANY_CUSTOM_FIELDS_DIR = 51;
	
	/**
	 * Each of these four codes serves both the bare path and the path with a numeric id, so there
	 * is no separate item code. Update and delete tell the two forms apart by counting path
	 * segments.
	 */
	private static final int REGISTER_ID = 52;
	private static final int ACTIVITY_ID = 53;
	private static final int ACTIVITY_LEGISLATION_ID =54;
	private static final int MediaContent_ID = 55;
	
	/**
	 * Register content URIs through sURIMatcher.addURI(authority, URI, code)
	 */
	static {
		// The URI path must equal the pattern exactly. For example, the templates path maps to
		// TEMPLATES_DIR, while templates/extra matches nothing unless a pattern allows it.
		sURIMatcher.addURI(AUTHORITY, "templates", TEMPLATES_DIR);

		// In a UriMatcher pattern, '#' matches one segment made only of digits. So templates/12
		// maps to TEMPLATE_ID, while templates/abc returns NO_MATCH and ends in each method's
		// default branch.
		sURIMatcher.addURI(AUTHORITY, "templates/#", TEMPLATE_ID);
		
		sURIMatcher.addURI(AUTHORITY, "templateCompanyCustomFields", TEMPLATE_COMPANY_CUSTOM_FIELDS_DIR);
		
		sURIMatcher.addURI(AUTHORITY, "templateTags", TEMPLATE_TAGS_DIR);
		
		sURIMatcher.addURI(AUTHORITY, "templateItems", TEMPLATE_ITEMS_DIR);
		
		sURIMatcher.addURI(AUTHORITY, "templateItems/#", TEMPLATE_ITEM_ID);

		sURIMatcher.addURI(AUTHORITY, "facilities", FACILITIES_DIR);

		sURIMatcher.addURI(AUTHORITY, "facilities/#", FACILITY_ID);

		sURIMatcher.addURI(AUTHORITY, "audits", AUDITS_DIR);

		sURIMatcher.addURI(AUTHORITY, "audits/#", AUDIT_ID);
		
		sURIMatcher.addURI(AUTHORITY, "auditCompanyCustomFields", AUDIT_COMPANY_CUSTOM_FIELDS_DIR);
		
		sURIMatcher.addURI(AUTHORITY, "internalActionCompanyCustomFields", INTERNAL_ACTION_COMPANY_CUSTOM_FIELDS_DIR);
		
		sURIMatcher.addURI(AUTHORITY, "auditTags", AUDIT_TAGS_DIR);

		sURIMatcher.addURI(AUTHORITY, "items", AUDIT_ITEMS_DIR);

		sURIMatcher.addURI(AUTHORITY, "items/#", AUDIT_ITEM_ID);

		sURIMatcher.addURI(AUTHORITY, "users",	USERS_DIR);

		sURIMatcher.addURI(AUTHORITY, "users/#", USER_ID);
		
		sURIMatcher.addURI(AUTHORITY, "groups",	GROUP_DIR);
		
		sURIMatcher.addURI(AUTHORITY, "groups/#", GROUP_ID);
		
		sURIMatcher.addURI(AUTHORITY, "tags",	TAGS_DIR);
		
		sURIMatcher.addURI(AUTHORITY, "tags/#", TAG_ID);

		sURIMatcher.addURI(AUTHORITY, "facilityAudits", FACILITY_AUDITS_DIR);

		sURIMatcher.addURI(AUTHORITY, "facilityAudits/#", FACILITY_AUDIT_ID);

		sURIMatcher.addURI(AUTHORITY, "facilityAuditItems", FACILITY_AUDIT_ITEMS_DIR);

		sURIMatcher.addURI(AUTHORITY, "facilityAuditItems/#", FACILITY_AUDIT_ITEM_ID);

		// This path is registered only as a collection. Query is the only method with a case for
		// this code; insert returns null for it, and getType, update and delete throw.
		sURIMatcher.addURI(AUTHORITY, "facilityAuditUser", FACILITY_AUDIT_USER_DIR); 

		sURIMatcher.addURI(AUTHORITY, "auditItemMedia", FACILITY_AUDIT_ITEM_MEDIA_DIR);

		sURIMatcher.addURI(AUTHORITY, "auditItemMedia/#", FACILITY_AUDIT_ITEM_MEDIA_ID);

		sURIMatcher.addURI(AUTHORITY, "correctiveactions", CORECTIVE_ACTION_DIR);

		sURIMatcher.addURI(AUTHORITY, "correctiveactions/#", CORRECTIVE_ACTION_ID);

		sURIMatcher.addURI(AUTHORITY, "assets", ASSETS_ACTION_DIR);

		sURIMatcher.addURI(AUTHORITY, "assets/#", ASSETS_ACTION_ID);	

		sURIMatcher.addURI(AUTHORITY, "templateItemMedia", MEDIATEMPLATE_ACTION_DIR);

		sURIMatcher.addURI(AUTHORITY, "templateItemMedia/#", MEDIATEMPLATE_ACTION_ID);

		sURIMatcher.addURI(AUTHORITY, "assetsMedia", MEDIAASSETS_ACTION_DIR);

		sURIMatcher.addURI(AUTHORITY, "assetsMedia/#", MEDIAASSETS_ACTION_ID);
		
		sURIMatcher.addURI(AUTHORITY, "tasks", TASKS_ACTION_DIR);

		sURIMatcher.addURI(AUTHORITY, "tasks/#", TASK_ACTION_ID);
		
		sURIMatcher.addURI(AUTHORITY, "taskTags", TASK_TAGS_DIR);
		
		sURIMatcher.addURI(AUTHORITY, "caMedia", MEDIACA_ACTION_DIR);

		sURIMatcher.addURI(AUTHORITY, "caMedia/#", MEDIACA_ACTION_ID);
		
		sURIMatcher.addURI(AUTHORITY, "toCompleteInternalAction", TO_COMPLETE_INTERNAL_ACTION_DIR);

		sURIMatcher.addURI(AUTHORITY, "toCompleteInternalAction/#", TO_COMPLETE_INTERNAL_ACTION_ID);
		
		sURIMatcher.addURI(AUTHORITY, "completedInternalAction", COMPLETED_INTERNAL_ACTION_DIR);

		sURIMatcher.addURI(AUTHORITY, "completedInternalAction/#", COMPLETED_INTERNAL_ACTION_ID);
		
		// Both patterns share REGISTER_ID. The bare form addresses the whole register table and
		// the numeric form one row, which update and delete decide later by segment count.
		sURIMatcher.addURI(AUTHORITY, "register", REGISTER_ID);
		sURIMatcher.addURI(AUTHORITY, "register/#", REGISTER_ID);
		
		sURIMatcher.addURI(AUTHORITY, "activity", ACTIVITY_ID);
		sURIMatcher.addURI(AUTHORITY, "activity/#", ACTIVITY_ID);
		
		sURIMatcher.addURI(AUTHORITY, "legislation", ACTIVITY_LEGISLATION_ID);
		sURIMatcher.addURI(AUTHORITY, "legislation/#", ACTIVITY_LEGISLATION_ID);
		
		// As with register, activity and legislation, one code covers both the bare path and the
		// numeric-id path.
		sURIMatcher.addURI(AUTHORITY,"mediaContent", MediaContent_ID);
		sURIMatcher.addURI(AUTHORITY,"mediaContent/#", MediaContent_ID);
	};

	/**
	 * Define the content URI.
	 */
	public static final class ProviderUris {

		/**
		 * Each constant joins the scheme, the authority and one path as strings. Each path must
		 * stay identical to its addURI pattern above, or the matcher returns NO_MATCH for it. Item
		 * URIs come from appending a numeric id: ContentUris.withAppendedId(TEMPLATES_URI, 5)
		 * yields the templates/5 path, which matches TEMPLATE_ID.
		 */
		public static final Uri TEMPLATES_URI =	Uri.parse(SCHEME + "://" + AUTHORITY + "/templates");
		
		public static final Uri TEMPLATE_COMPANY_CUSTOM_FIELDS_URI = Uri.parse(SCHEME + "://" + AUTHORITY + "/templateCompanyCustomFields");
		
		public static final Uri TEMPLATE_TAGS_URI = Uri.parse(SCHEME + "://" + AUTHORITY + "/templateTags");
		
		public static final Uri TEMPLATE_ITEMS_URI = Uri.parse(SCHEME + "://" + AUTHORITY + "/templateItems");

		public static final Uri FACILITIES_URI = Uri.parse(SCHEME + "://" + AUTHORITY + "/facilities");

		public static final Uri AUDITS_URI = Uri.parse(SCHEME + "://" + AUTHORITY + "/audits");
		
		/**
		 * The register, activity, legislation and mediaContent URIs are used either bare or with
		 * an id appended, because their match codes accept both forms.
		 */
		public static final Uri REGISTERS_URI = Uri.parse(SCHEME + "://" + AUTHORITY + "/register");
		
		public static final Uri ACTIVITY_URI = Uri.parse(SCHEME + "://" + AUTHORITY + "/activity");
		
		public static final Uri Legislation_URI = Uri.parse(SCHEME + "://" + AUTHORITY + "/legislation");
		
		public static final Uri ContentMedia_URI =Uri.parse(SCHEME + "://" + AUTHORITY + "/mediaContent");
		
		public static final Uri AUDIT_COMPANY_CUSTOM_FIELDS_URI = Uri.parse(SCHEME + "://" + AUTHORITY + "/auditCompanyCustomFields");
		
		public static final Uri INTERNAL_ACTION_COMPANY_CUSTOM_FIELDS_URI = Uri.parse(SCHEME + "://" + AUTHORITY + "/internalActionCompanyCustomFields");
		
		public static final Uri AUDIT_TAGS_URI = Uri.parse(SCHEME + "://" + AUTHORITY + "/auditTags");

		public static final Uri AUDIT_ITEMS_URI = Uri.parse(SCHEME + "://" + AUTHORITY + "/items");

		public static final Uri USERS_URI =	Uri.parse(SCHEME + "://" + AUTHORITY + "/users");
		
		public static final Uri GROUPS_URI =	Uri.parse(SCHEME + "://" + AUTHORITY + "/groups");
		
		public static final Uri TAGS_URI = Uri.parse(SCHEME + "://" + AUTHORITY + "/tags");

		public static final Uri FACILITY_AUDITS_URI = Uri.parse(SCHEME + "://" + AUTHORITY + "/facilityAudits");

		public static final Uri FACILITY_AUDIT_ITEMS_URI = Uri.parse(SCHEME + "://" + AUTHORITY + "/facilityAuditItems");	

		public static final Uri FACILITY_AUDIT_USER_URI = Uri.parse(SCHEME + "://" + AUTHORITY + "/facilityAuditUser");

		public static final Uri FACILITY_AUDIT_ITEM_MEDIA_URI = Uri.parse(SCHEME + "://" + AUTHORITY + "/auditItemMedia");

		public static final Uri CORRECTIVE_ACTION_URI = Uri.parse(SCHEME + "://" + AUTHORITY + "/correctiveactions");

		public static final Uri ASSETS_URI = Uri.parse(SCHEME + "://" + AUTHORITY + "/assets");	
		
		public static final Uri TEMPATE_MEDIA_TABLE_URI = Uri.parse(SCHEME + "://" + AUTHORITY + "/templateItemMedia");	
		
		public static final Uri ASSETS_MEDIA_TABLE_URI =Uri.parse(SCHEME + "://" + AUTHORITY + "/assetsMedia");	
		
		public static final Uri TASK_URI =Uri.parse(SCHEME + "://" + AUTHORITY + "/tasks");	
		
		public static final Uri TASK_TAGS_URI =Uri.parse(SCHEME + "://" + AUTHORITY + "/taskTags");	
		
		public static final Uri CA_MEDIA_TABLE_URI =Uri.parse(SCHEME + "://" + AUTHORITY + "/caMedia");
		
		public static final Uri INTERNAL_ACTION_TO_COMPLETE_URI = Uri.parse(SCHEME + "://" + AUTHORITY + "/toCompleteInternalAction");
		
		public static final Uri INTERNAL_ACTION_COMPLETED_URI = Uri.parse(SCHEME + "://" + AUTHORITY + "/completedInternalAction");
		
	};

	// Database
	private AuditDatabase mDatabase;

	@Override
	public boolean onCreate() {

		// Only stores the database object obtained from AuditDatabase.getInstance. The platform
		// calls onCreate before any query or change, so every other method relies on mDatabase
		// already being set. Returning true reports that the provider started.
		mDatabase = AuditDatabase.getInstance(this.getContext());

		return true;
	}

	/**
	 * Builds the query in two steps. First the switch sets path to a table name or a fixed join
	 * expression and, for most item codes, appends an id condition to the builder. Then the shared
	 * tail sets the tables, runs the query with the caller's projection, selection and sort order,
	 * and registers the cursor on the request URI. URIs the matcher does not know throw
	 * IllegalArgumentException.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

		SQLiteDatabase libraryDB = null;

		Cursor c = null;

		// A new builder is made per call because appendWhere adds text to the builder's own where
		// clause. A shared builder would carry one request's id filter into the next.
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

		// Every case that reaches the shared tail assigns path first. FACILITY_AUDIT_ITEM_ID
		// returns before path is read.
		String path = null;

		switch(sURIMatcher.match(uri)) {

		case TEMPLATES_DIR:

			path = "template";

			break;

		case TEMPLATE_ID:

			// The matcher already required this segment to be all digits, so the condition
			// becomes, for example, template__id=42. SQLiteQueryBuilder combines the appended
			// condition with the caller's selection using AND. The result is therefore limited to
			// that row and can only be narrowed further.
			String id = uri.getLastPathSegment();

			StringBuilder where = new StringBuilder("template__id=");

			where.append(id);

			queryBuilder.appendWhere(where.toString());

			path = "template";

			break;
			
			// The table name here ends in Table, unlike the other custom-field tables. Insert,
			// update and delete use the same name, so all four methods must agree if it changes.
			case TEMPLATE_COMPANY_CUSTOM_FIELDS_DIR:
				path = "templateCompanyCustomFieldTable";
                break;
			case TEMPLATE_TAGS_DIR:
				// Joins each template-tag link row to its tag by local tag id. One row comes back
				// per link, with the tag's columns alongside, and links whose tag row is gone drop
				// out of the inner join.
				path = "templateTag INNER JOIN tag ON tag__id = templateTag_localTagId";
				break;
				
		case TEMPLATE_ITEMS_DIR:

			path = "templateItem";

			break;

		case TEMPLATE_ITEM_ID:

			String templateItemId = uri.getLastPathSegment();

			StringBuilder whereTemplateItem = new StringBuilder("templateItem__id=");

			whereTemplateItem.append(templateItemId);

			queryBuilder.appendWhere(whereTemplateItem.toString());

			path = "templateItem";

			break;

		case FACILITIES_DIR:

			path = "facility";

			break;

		case FACILITY_ID:

			String facilityId = uri.getLastPathSegment();

			StringBuilder whereFacility = new StringBuilder("facility__id=");

			whereFacility.append(facilityId);

			queryBuilder.appendWhere(whereFacility.toString());

			path = "facility";

			break;

		case AUDITS_DIR:

			path = "audit";

			break;

		case AUDIT_ID:

			String auditId = uri.getLastPathSegment();

			StringBuilder whereAudit = new StringBuilder("audit__id=");

			whereAudit.append(auditId);

			queryBuilder.appendWhere(whereAudit.toString());

			path = "audit";

			break;
			
			case AUDIT_COMPANY_CUSTOM_FIELDS_DIR:
				
				path = "auditCompanyCustomField";
            break;

            case INTERNAL_ACTION_COMPANY_CUSTOM_FIELDS_DIR:
				
				path = "internalActionCompanyCustomField";
            break;
			
			case AUDIT_TAGS_DIR:
				
				// Like the template tags join, this returns one row per audit-tag link with that
				// tag's columns. Links without a matching tag are dropped.
				path = "auditTag INNER JOIN tag ON tag__id = auditTag_localTagId";
             	
			break;
			
		case AUDIT_ITEMS_DIR:

			path = "auditItem";

			break;

		case AUDIT_ITEM_ID:

			String auditItemId = uri.getLastPathSegment();

			StringBuilder whereAuditItem = new StringBuilder("auditItem__id=");

			whereAuditItem.append(auditItemId);

			queryBuilder.appendWhere(whereAuditItem.toString());

			path = "auditItem";

			break;

		case USERS_DIR:

			path = "user";

			break;

		case USER_ID:

			String userId = uri.getLastPathSegment();

			StringBuilder whereUser = new StringBuilder("user__id=");

			whereUser.append(userId);

			queryBuilder.appendWhere(whereUser.toString());

			path = "user";

			break;
			
			case GROUP_DIR:

				path = "groups";

				break;

			case GROUP_ID:

				String groupId = uri.getLastPathSegment();

				StringBuilder whereGroup = new StringBuilder("groups__id=");

				whereGroup.append(groupId);

				queryBuilder.appendWhere(whereGroup.toString());

				path = "groups";

			break;
			
			case TAGS_DIR:

				path = "tag";

				break;

			case TAG_ID:

				String tagId = uri.getLastPathSegment();

				StringBuilder whereTag = new StringBuilder("tag__id=");

				whereTag.append(tagId);

				queryBuilder.appendWhere(whereTag.toString());

				path = "tag";

			break;

		case FACILITY_AUDITS_DIR:

			// The LEFT JOIN keeps facilities that have no audit. The result has one row per
			// facility-audit pair, plus a single row with null audit columns for each facility
			// without audits.
			path = "facility LEFT JOIN audit ON audit_localFacilityId = facility__id";

			break;

		case FACILITY_AUDIT_ID:

			// Filter the facility audits by audit id.
			StringBuilder whereFacilityAudit = new StringBuilder("audit__id=");

			// A facility with no audit has a null audit__id in the join. This filter therefore
			// also removes the unmatched facility rows the LEFT JOIN would otherwise keep, leaving
			// the one audit row with its facility.
			whereFacilityAudit.append(uri.getLastPathSegment());

			queryBuilder.appendWhere(whereFacilityAudit.toString());

			path = "facility LEFT JOIN audit ON audit_localFacilityId = facility__id";

			break;

		case FACILITY_AUDIT_ITEMS_DIR:

			// The inner joins keep only facilities that have audits, which in turn have items.
			// Each result row is one audit item, with its audit and facility columns repeated. The
			// column names used here carry their table's name as a prefix, so the joined tables do
			// not collide.
			path = "facility INNER JOIN audit ON facility__id = audit_localFacilityId INNER JOIN auditItem ON audit__id = auditItem_localAuditId";

			break;

		// This case bypasses the shared tail. It sets the tables itself, repeats the query and
		// notification steps, and returns early, so path is never used for this code. The result
		// is the single audit item with that id, plus its audit and facility columns.
		case FACILITY_AUDIT_ITEM_ID:

			queryBuilder.appendWhere("auditItem__id=" + uri.getLastPathSegment());

			queryBuilder.setTables("facility INNER JOIN audit ON facility__id = audit_localFacilityId INNER JOIN auditItem ON audit__id = auditItem_localAuditId");

			// Execute query:
			libraryDB = mDatabase.getWritableDatabase();

			// Group-by and having are null, so each joined row comes back as is. For example, a
			// selection of audit__id=? with one argument would narrow the item further by its
			// audit.
			c = queryBuilder.query(
					libraryDB,
					projection,
					selection,	// selection is the WHERE clause
					selectionArgs, // selectionArgs is the values for the WHERE clause
					null,
					null,
					sortOrder); // sortOrder is the sort order for the returned rows

			// Make sure that potential listeners are getting notified:
			c.setNotificationUri(this.getContext().getContentResolver(), uri);

			return c;

		case FACILITY_AUDIT_USER_DIR:

			// The audit's auditor id is matched to user_userId rather than the local user__id.
			// Both joins are LEFT, so facilities without audits and audits without a matching user
			// still appear, with null columns for the missing side.
			path = "facility LEFT JOIN audit ON facility__id = audit_localFacilityId LEFT JOIN user ON audit_auditorId = user_userId";

			break;

		case FACILITY_AUDIT_ITEM_MEDIA_DIR:

			// Walks from facility down to each media row of an audit item. Items without media
			// drop out of the inner joins. The mediaContent join is LEFT, so a media row with no
			// stored content still appears with null content columns.
			path = "facility INNER JOIN audit ON facility__id = audit_localFacilityId INNER JOIN auditItem ON audit__id = auditItem_localAuditId INNER JOIN media ON auditItem__id = media_fkAuditItemId LEFT JOIN mediaContent ON mediaContent__id = media_mediaContentId";

			break;

		case FACILITY_AUDIT_ITEM_MEDIA_ID:

			// Uses the same join as the collection case but filters by the media row's own id. The
			// result is that media row with its item, audit, facility and any content columns.
			StringBuilder whereauditeMedia = new StringBuilder("media__id=");

			whereauditeMedia.append(uri.getLastPathSegment());

			queryBuilder.appendWhere(whereauditeMedia.toString());

			path = "facility INNER JOIN audit ON facility__id = audit_localFacilityId INNER JOIN auditItem ON audit__id = auditItem_localAuditId INNER JOIN media ON auditItem__id = media_fkAuditItemId LEFT JOIN mediaContent ON mediaContent__id = media_mediaContentId";

			break;

		case ASSETS_ACTION_DIR:

			// The LEFT JOIN returns every facility, with null asset columns when it has none. The
			// asset-id filter in ASSETS_ACTION_ID then keeps only the facility row carrying that
			// asset.
			path = "facility LEFT JOIN assets ON facility__id = assets_localFacilityID";

			break;

		case CORECTIVE_ACTION_DIR:

			// A corrective action comes back only if its audit item, that item's audit and the
			// audit's facility all exist. Each row is one action with its parent columns.
			path = "facility INNER JOIN audit ON facility__id = audit_localFacilityId INNER JOIN auditItem ON audit__id = auditItem_localAuditId INNER JOIN corrective_action ON auditItem__id = corrective_action_localItemAuditId";

			break;


		case ASSETS_ACTION_ID:

			StringBuilder whereAssetsAction = new StringBuilder("assets__id=");

			whereAssetsAction.append(uri.getLastPathSegment());

			queryBuilder.appendWhere(whereAssetsAction.toString());

			path = "facility LEFT JOIN assets ON facility__id = assets_localFacilityID";

			break;

		// The filter uses the corrective action's own id, so the join narrows to the single action
		// and its parent rows.
		case CORRECTIVE_ACTION_ID:

			StringBuilder checkCorrectiveAction = new StringBuilder("corrective_action__id=");

			checkCorrectiveAction.append(uri.getLastPathSegment());

			queryBuilder.appendWhere(checkCorrectiveAction.toString());

			path = "facility INNER JOIN audit ON facility__id = audit_localFacilityId INNER JOIN auditItem ON audit__id = auditItem_localAuditId INNER JOIN corrective_action ON auditItem__id = corrective_action_localItemAuditId";

			break;

		case MEDIATEMPLATE_ACTION_DIR:

			// Template media attach to items through templateItem_templateItemId, not the local
			// templateItem__id. So that column must hold the value stored in
			// templatemedia_fkTemplateItemId for a media row to appear.
			path = "template INNER JOIN templateItem ON template__id = templateItem_localTemplateId INNER JOIN templatemedia ON templateItem_templateItemId = templatemedia_fkTemplateItemId LEFT JOIN mediaContent ON mediaContent__id = templatemedia_mediaContentId";

			break;

		case MEDIATEMPLATE_ACTION_ID:

			StringBuilder whereMediaTemplate = new StringBuilder("templatemedia__id=");

			whereMediaTemplate.append(uri.getLastPathSegment());

			queryBuilder.appendWhere(whereMediaTemplate.toString());

			path = "template INNER JOIN templateItem ON template__id = templateItem_localTemplateId INNER JOIN templatemedia ON templateItem_templateItemId = templatemedia_fkTemplateItemId LEFT JOIN mediaContent ON mediaContent__id = templatemedia_mediaContentId";

			break;

		case MEDIAASSETS_ACTION_DIR:

			// Only facilities with assets that have media rows appear. As in the other media
			// joins, mediaContent is optional.
			path = "facility INNER JOIN assets ON facility__id = assets_localFacilityID INNER JOIN assetmedia ON assets__id = assetmedia_fkAssetId LEFT JOIN mediaContent ON mediaContent__id = assetmedia_mediaContentId";

			break;

		case MEDIAASSETS_ACTION_ID:

			StringBuilder whereAssetsMedia = new StringBuilder("assetmedia__id=");

			whereAssetsMedia.append(uri.getLastPathSegment());

			queryBuilder.appendWhere(whereAssetsMedia.toString());

			path = "facility INNER JOIN assets ON facility__id = assets_localFacilityID INNER JOIN assetmedia ON assets__id = assetmedia_fkAssetId LEFT JOIN mediaContent ON mediaContent__id = assetmedia_mediaContentId";

			break;
			
		// This case adds the id filter, then falls through so that TASKS_ACTION_DIR supplies the
		// table. Keeping the item case directly above the collection case is what lets the two
		// share that assignment.
		case TASK_ACTION_ID:
			
			StringBuilder whereTasks = new StringBuilder("tasks__id=");
			whereTasks.append(uri.getLastPathSegment());
			
			queryBuilder.appendWhere(whereTasks.toString());
			
			// falls through
		case TASKS_ACTION_DIR:
			
			path = "tasks";
			
			break;
			
		case TASK_TAGS_DIR:
			
			// Each task-tag link row comes back with both its tag and its task columns. A link
			// missing either side is dropped by the inner joins.
			path = "taskTag INNER JOIN tag ON tag__id = taskTag_localTagId INNER JOIN tasks ON tasks__id = taskTag_localTaskId";
			
			break;
			
		case MEDIACA_ACTION_DIR:
			
			// This is the longest chain: a corrective-action media row appears only if its
			// corrective action, audit item, audit and facility all exist. The content join stays
			// LEFT.
			path = "facility INNER JOIN audit ON facility__id = audit_localFacilityId INNER JOIN auditItem ON audit__id = auditItem_localAuditId INNER JOIN corrective_action ON auditItem__id = corrective_action_localItemAuditId INNER JOIN camedia ON corrective_action__id = camedia_localfkCaId LEFT JOIN mediaContent ON mediaContent__id = camedia_mediaContentId";
			
			break;
			
		case MEDIACA_ACTION_ID:
			
			StringBuilder whereCaMediaTemplate = new StringBuilder("camedia__id=");
			
			whereCaMediaTemplate.append(uri.getLastPathSegment());
			
			queryBuilder.appendWhere(whereCaMediaTemplate.toString());
			
			path = "facility INNER JOIN audit ON facility__id = audit_localFacilityId INNER JOIN auditItem ON audit__id = auditItem_localAuditId INNER JOIN corrective_action ON auditItem__id = corrective_action_localItemAuditId INNER JOIN camedia ON corrective_action__id = camedia_localfkCaId LEFT JOIN mediaContent ON mediaContent__id = camedia_mediaContentId";
			
			break;
			
		// Same pattern as the tasks cases: the id filter is added here, and the table name comes
		// from the collection case below.
		case TO_COMPLETE_INTERNAL_ACTION_ID:
			
			StringBuilder whereInternalAction = new StringBuilder("internalaction__id=");
			whereInternalAction.append(uri.getLastPathSegment());
			
			queryBuilder.appendWhere(whereInternalAction.toString());
			
			// falls through
		case TO_COMPLETE_INTERNAL_ACTION_DIR:
			
			path = "internalaction";
			
			break;
			
		// Adds the filter on the completed action's id, then falls through to the shared table
		// assignment.
		case COMPLETED_INTERNAL_ACTION_ID:
			
			StringBuilder whereCompletedInternalAction = new StringBuilder("completedInternalAction__id=");
			whereCompletedInternalAction.append(uri.getLastPathSegment());
			
			queryBuilder.appendWhere(whereCompletedInternalAction.toString());
			
			// falls through
		case COMPLETED_INTERNAL_ACTION_DIR:
			
			path = "completedInternalAction";
			
			break;
		
		// This code covers both the bare and the numeric form, and query adds no id filter for it.
		// So register/7 returns the same rows as register unless the caller's selection narrows
		// them. The same holds for the three codes below.
		case REGISTER_ID:
			path="register";
			
			break;
		case ACTIVITY_ID:
			path="activity";
			break;
		case ACTIVITY_LEGISLATION_ID:
			path="legislation";
			break;
		case MediaContent_ID:
			path="mediaContent";
			break;
			
		default:

			// Reached when the matcher returned NO_MATCH for the URI.
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}

		// For item codes, the builder now holds both the table expression and the appended id
		// filter. Any selection from the caller is combined with that filter by AND.
		queryBuilder.setTables(path);

		// Execute query:
		libraryDB = mDatabase.getWritableDatabase();

		// getWritableDatabase is used even for reads. The returned cursor stays open after this
		// method returns, and closing it is up to the caller.
		c = queryBuilder.query(
				libraryDB,
				projection,
				selection,	// selection is the WHERE clause
				selectionArgs, // selectionArgs is the values for the WHERE clause
				null,
				null,
				sortOrder); // sortOrder is the sort order for the returned rows

		// Make sure that potential listeners are getting notified:
		c.setNotificationUri(this.getContext().getContentResolver(), uri);

		return c;
	}

	/**
	 * Maps each code to a MIME type. The vnd.android.cursor.dir prefix marks a set of rows and
	 * vnd.android.cursor.item a single row, followed by the URI's path name. Codes without a case
	 * throw IllegalArgumentException rather than returning null.
	 */
	@Override
	public String getType(Uri uri) {

		switch(sURIMatcher.match(uri)) {

		case TEMPLATES_DIR:

			return "vnd.android.cursor.dir/templates";

		case TEMPLATE_ID:

			return "vnd.android.cursor.item/templates";

		case TEMPLATE_ITEMS_DIR:

			return "vnd.android.cursor.dir/templateItems";

		case TEMPLATE_ITEM_ID:

			return "vnd.android.cursor.item/templateItems";

		case FACILITIES_DIR:

			return "vnd.android.cursor.dir/facilities";

		case FACILITY_ID:

			return "vnd.android.cursor.item/facilities";

		case AUDITS_DIR:

			return "vnd.android.cursor.dir/audits";

		case AUDIT_ID:

			return "vnd.android.cursor.item/audits";

		case AUDIT_ITEMS_DIR:

			return "vnd.android.cursor.dir/items";

		case AUDIT_ITEM_ID:

			return "vnd.android.cursor.item/items";

		case USERS_DIR:

			return "vnd.android.cursor.dir/users";

		case USER_ID:

			return "vnd.android.cursor.item/users";

		case FACILITY_AUDITS_DIR:

			return "vnd.android.cursor.dir/facilityAudits";

		case FACILITY_AUDIT_ID:

			return "vnd.android.cursor.item/facilityAudits";

		case FACILITY_AUDIT_ITEMS_DIR:

			return "vnd.android.cursor.dir/facilityAuditItems";

		case FACILITY_AUDIT_ITEM_ID:

			return "vnd.android.cursor.item/facilityAuditItems";

		case FACILITY_AUDIT_ITEM_MEDIA_DIR:

			return "vnd.android.cursor.dir/auditItemMedia";

		case FACILITY_AUDIT_ITEM_MEDIA_ID:

			return "vnd.android.cursor.item/auditItemMedia";

		case ASSETS_ACTION_DIR:

			return "vnd.android.cursor.dir/assets";

		case CORECTIVE_ACTION_DIR:

			return "vnd.android.cursor.dir/correctiveactions";

		case ASSETS_ACTION_ID:

			return "vnd.android.cursor.item/assets";

		case CORRECTIVE_ACTION_ID:

			return "vnd.android.cursor.item/correctiveactions";
			
		case MEDIATEMPLATE_ACTION_DIR:
			
			return "vnd.android.cursor.dir/templateItemMedia";

		case MEDIATEMPLATE_ACTION_ID:
			
			return "vnd.android.cursor.item/templateItemMedia";
			
		case MEDIAASSETS_ACTION_DIR:
			
			return "vnd.android.cursor.dir/assetsMedia";

		case MEDIAASSETS_ACTION_ID:
			
			return "vnd.android.cursor.item/assetsMedia";
			
		case GROUP_ID:

			return "vnd.android.cursor.item/groups";

		case GROUP_DIR:
			
			return "vnd.android.cursor.dir/groups";
			
		case TAG_ID:

			return "vnd.android.cursor.item/tags";

		case TAGS_DIR:
			
			return "vnd.android.cursor.dir/tags";
			
		case TEMPLATE_TAGS_DIR:
			
			return "vnd.android.cursor.dir/templateTags";
			
		case TASK_ACTION_ID:
			
			return "vnd.android.cursor.item/tasks";
			
		case TASKS_ACTION_DIR:
			
			return "vnd.android.cursor.dir/tasks";
			
		case TASK_TAGS_DIR:
			
			return "vnd.android.cursor.dir/taskTags";
			
		case MEDIACA_ACTION_DIR:
			
			return "vnd.android.cursor.dir/caMedia";
			
		case MEDIACA_ACTION_ID:
			
			return "vnd.android.cursor.item/caMedia";
			
		case AUDIT_TAGS_DIR:
			
			return "vnd.android.cursor.dir/auditTags";
		
		case TEMPLATE_COMPANY_CUSTOM_FIELDS_DIR:
			
			return "vnd.android.cursor.dir/templateCompanyCustomFields";
			
		case AUDIT_COMPANY_CUSTOM_FIELDS_DIR:
			
			return "vnd.android.cursor.dir/auditCompanyCustomFields";
        case INTERNAL_ACTION_COMPANY_CUSTOM_FIELDS_DIR: 
        	return "vnd.android.cursor.dir/internalActionCompanyCustomFields";
			
		case TO_COMPLETE_INTERNAL_ACTION_DIR:
			
			return "vnd.android.cursor.dir/toCompleteInternalAction";
			
		case TO_COMPLETE_INTERNAL_ACTION_ID:
			
			return "vnd.android.cursor.item/toCompleteInternalAction";
			
		case COMPLETED_INTERNAL_ACTION_DIR:
			
			return "vnd.android.cursor.dir/completedInternalAction";
			
		case COMPLETED_INTERNAL_ACTION_ID:
			
			return "vnd.android.cursor.item/completedInternalAction";
		// Register, activity and legislation always report the dir type, even for a URI carrying
		// an id, because both forms share one code.
		case REGISTER_ID:
			return "vnd.android.cursor.dir/register";
			
		case ACTIVITY_ID:
			return "vnd.android.cursor.dir/activity";
			
		case ACTIVITY_LEGISLATION_ID:
			return "vnd.android.cursor.dir/legislation";
	
			
		default:

			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
	}

	/**
	 * Inserts the values into the table matching the URI and returns the URI,
	 * or null if the URI does not support inserts.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		
		// Only the three custom-field tables and the three tag link tables accept inserts. Every
		// other URI, known or not, reaches default and returns null without touching the database.
		String path = null;

		switch(sURIMatcher.match(uri)) {
		
		case TEMPLATE_COMPANY_CUSTOM_FIELDS_DIR:
			
			path = "templateCompanyCustomFieldTable";
        break;

		case TEMPLATE_TAGS_DIR:
			
			path = "templateTag";
        break;
			
		case AUDIT_COMPANY_CUSTOM_FIELDS_DIR:
			
			path = "auditCompanyCustomField";
        break;
        
        case INTERNAL_ACTION_COMPANY_CUSTOM_FIELDS_DIR:
        	path = "internalActionCompanyCustomField";
        break;
        
		case AUDIT_TAGS_DIR:
			
			path = "auditTag";
			
			break;
			
		case TASK_TAGS_DIR:
			
			path = "taskTag";
			
		break;

		default:
			
			return null;
		}
		
		// Insert opens no transaction of its own. Inside applyBatch, it writes within the batch's
		// outer transaction.
		SQLiteDatabase libraryDB = null;

		// Open the database:
		libraryDB = mDatabase.getWritableDatabase();

		// Insert the row:
		libraryDB.insert(path, null, values);

		// Returns the collection URI that was passed in, not one with the new row id appended.
		// SQLiteDatabase.insert reports failure as -1 instead of throwing, and that value is not
		// read here.
		return uri;
	}

	/**
	 * The inherited applyBatch runs each operation through this provider's insert, update or
	 * delete. Opening a transaction here first makes those calls' own transactions nest inside it,
	 * as long as they get the same database object. An exception from any operation skips
	 * setTransactionSuccessful, so endTransaction rolls back the whole batch.
	 */
	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
		
		SQLiteDatabase db = mDatabase.getWritableDatabase();
		
		ContentProviderResult[] results;
		try {
			db.beginTransaction();
			
			// The inherited implementation can also throw OperationApplicationException, for
			// example when an operation's expected row count is not met. That exception likewise
			// skips the commit.
			results = super.applyBatch(operations);
			
			// Marked only after every operation has returned. By then update and delete have each
			// marked their nested transaction successful, which the outer commit requires; a
			// nested transaction ended unmarked would cause the whole batch to roll back.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		
		return results;
	}
	
	/**
	 * Each collection code updates its table with the caller's selection unchanged. Each item code
	 * puts an id condition taken from the URI in front of that selection. The work runs in a
	 * transaction committed only when the switch completes, and the method returns the number of
	 * rows changed.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int match = sURIMatcher.match(uri);
		
		int count = 0;
		
		SQLiteDatabase database = mDatabase.getWritableDatabase();
		
		try {
			// Begun before the switch, so the IllegalArgumentException from default also passes
			// through finally. The transaction is then ended without being committed.
			database.beginTransaction();
			
			switch (match) {
				case (TEMPLATES_DIR) :
					count = database.update("template", values, selection, selectionArgs);
					
					break;
				case (TEMPLATE_ID) :
					// parseId reads the last segment as a long, so templates/5 gives 5 and the
					// condition becomes template__id=5. With a selection such as x=?, it becomes
					// template__id=5 AND (x=?), and selectionArgs bind only the caller's
					// placeholders.
					Long templateId = ContentUris.parseId(uri);

					count = database.update("template", values, "template__id=" + templateId
							+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
					
					break;
				case (TEMPLATE_ITEMS_DIR) :
					count = database.update("templateItem", values, selection, selectionArgs);
					
					break;
				case (TEMPLATE_ITEM_ID) :
					Long templateItemId = ContentUris.parseId(uri);

					count = database.update("templateItem", values, "templateItem__id"
							+ "=" + templateItemId + (!TextUtils.isEmpty(selection) ? " AND ("
							+ selection + ')' : ""), selectionArgs);
					
					break;
				case (FACILITIES_DIR) :
					count = database.update("facility", values, selection, selectionArgs);
					
					break;
				case (FACILITY_ID) :
					Long facilityId = ContentUris.parseId(uri);

					count = database.update("facility", values, "facility__id"
							+ "=" + facilityId + (!TextUtils.isEmpty(selection) ? " AND ("
							+ selection + ')' : ""), selectionArgs);
					
					break;
				case (AUDITS_DIR) :
					count = database.update("audit", values, selection, selectionArgs);
					
					break;
				case (AUDIT_ID) :
					Long auditId = ContentUris.parseId(uri);

					count = database.update("audit", values, "audit__id" + "="
							+ auditId + (!TextUtils.isEmpty(selection) ? " AND (" + selection
							+ ')' : ""), selectionArgs);
					
					break;
				case (AUDIT_ITEMS_DIR) :
					count = database.update("auditItem", values, selection, selectionArgs);
					
					break;
				case (AUDIT_ITEM_ID) :
					Long auditItemId = ContentUris.parseId(uri);

					count = database.update("auditItem", values, "auditItem__id"
							+ "=" + auditItemId + (!TextUtils.isEmpty(selection) ? " AND ("
							+ selection + ')' : ""), selectionArgs);
					
					break;
				case (USERS_DIR) :
					count = database.update("user", values, selection, selectionArgs);
					
					break;
				case (USER_ID) :
					Long userId = ContentUris.parseId(uri);

					count = database.update("user", values, "user__id" + "=" + userId
							+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
					
					break;
				// Update targets the media table alone, while query returns the facility-to-media
				// join for the same code. So a selection here may name only media columns.
				case FACILITY_AUDIT_ITEM_MEDIA_DIR : 

					count = database.update("media", values, selection, selectionArgs);

					break;
				case FACILITY_AUDIT_ITEM_MEDIA_ID: 
					Long mediaItemId = ContentUris.parseId(uri);

					count = database.update("media", values, "media__id" + "=" + mediaItemId
							+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);

					break;
					
					// Like the media case, this writes to corrective_action alone, although query
					// joins that table below its facility, audit and item.
					case CORECTIVE_ACTION_DIR :
						count = database.update("corrective_action", values, selection, selectionArgs);

						break;
					case (CORRECTIVE_ACTION_ID):
						Long correctiveActionId = ContentUris.parseId(uri);

						count = database.update("corrective_action", values, "corrective_action__id"
								+ "=" + correctiveActionId + (!TextUtils.isEmpty(selection) ? " AND ("
										+ selection + ')' : ""), selectionArgs);

						break;
					case (ASSETS_ACTION_DIR) :
						count = database.update("assets", values, selection, selectionArgs);

						break;
					case (ASSETS_ACTION_ID) :
						Long assetsId = ContentUris.parseId(uri);

						count = database.update("assets", values, "assets__id"
								+ "=" + assetsId + (!TextUtils.isEmpty(selection) ? " AND ("
										+ selection + ')' : ""), selectionArgs);

						break;
						
				// Writes to templatemedia only. The template and item columns visible through
				// query for this code are not reachable here.
				case (MEDIATEMPLATE_ACTION_DIR) :
						count = database.update("templatemedia", values, selection, selectionArgs);

						break;
					case (MEDIATEMPLATE_ACTION_ID) :
						Long mediaTemplateId = ContentUris.parseId(uri);

						count = database.update("templatemedia", values, "templatemedia__id"
								+ "=" + mediaTemplateId + (!TextUtils.isEmpty(selection) ? " AND ("
										+ selection + ')' : ""), selectionArgs);
						
						break;
				case (MEDIAASSETS_ACTION_DIR) :
						count = database.update("assetmedia", values, selection, selectionArgs);

						break;
					case (MEDIAASSETS_ACTION_ID) :
						Long mediaAssetsId = ContentUris.parseId(uri);

						count = database.update("assetmedia", values, "assetmedia__id"
								+ "=" + mediaAssetsId + (!TextUtils.isEmpty(selection) ? " AND ("
										+ selection + ')' : ""), selectionArgs);

						break;
					case (GROUP_DIR) :
							count = database.update("groups", values, selection, selectionArgs);

							break;
					case (GROUP_ID) :
							Long groupId = ContentUris.parseId(uri);

							count = database.update("groups", values, "groups__id"
									+ "=" + groupId + (!TextUtils.isEmpty(selection) ? " AND ("
											+ selection + ')' : ""), selectionArgs);

							break;
					case (TAGS_DIR) :
							count = database.update("tag", values, selection, selectionArgs);

							break;
					case (TAG_ID) :
							Long tagId = ContentUris.parseId(uri);

							count = database.update("tag", values, "tag__id"
									+ "=" + tagId + (!TextUtils.isEmpty(selection) ? " AND ("
											+ selection + ')' : ""), selectionArgs);

							break;
					// The tag link tables have no item code, so changes to them are scoped only by
					// the caller's selection. A null selection updates every row of the table.
					case (TEMPLATE_TAGS_DIR) :
							count = database.update("templateTag", values, selection, selectionArgs);

							break;
					case (AUDIT_TAGS_DIR) :
							count = database.update("auditTag", values, selection, selectionArgs);

							break;
					case (TASK_TAGS_DIR) :
							count = database.update("taskTag", values, selection, selectionArgs);

							break;
					case (TASKS_ACTION_DIR) :
						count = database.update("tasks", values, selection, selectionArgs);

						break;
					case (TASK_ACTION_ID) :
						Long taskId = ContentUris.parseId(uri);

						count = database.update("tasks", values, "tasks__id"
								+ "=" + taskId + (!TextUtils.isEmpty(selection) ? " AND ("
										+ selection + ')' : ""), selectionArgs);

						break;
					case (MEDIACA_ACTION_DIR) :
							count = database.update("camedia", values, selection, selectionArgs);

							break;
						case (MEDIACA_ACTION_ID) :
							Long camediaTemplateId = ContentUris.parseId(uri);

							count = database.update("camedia", values, "camedia__id"
									+ "=" + camediaTemplateId + (!TextUtils.isEmpty(selection) ? " AND ("
											+ selection + ')' : ""), selectionArgs);
							
							break;
							
					case (TO_COMPLETE_INTERNAL_ACTION_DIR) :
								count = database.update("internalaction", values, selection, selectionArgs);

								break;
							case (TO_COMPLETE_INTERNAL_ACTION_ID) :
								Long toCompleteInternalActionId = ContentUris.parseId(uri);

								count = database.update("internalaction", values, "internalaction__id"
										+ "=" + toCompleteInternalActionId + (!TextUtils.isEmpty(selection) ? " AND ("
												+ selection + ')' : ""), selectionArgs);

								break;
							case (COMPLETED_INTERNAL_ACTION_DIR) :
									count = database.update("completedInternalAction", values, selection, selectionArgs);

									break;
							case (COMPLETED_INTERNAL_ACTION_ID) :
									Long completedInternalActionId = ContentUris.parseId(uri);

									count = database.update("completedInternalAction", values, "completedInternalAction__id"
											+ "=" + completedInternalActionId + (!TextUtils.isEmpty(selection) ? " AND ("
													+ selection + ')' : ""), selectionArgs);

									break;
									
					case TEMPLATE_COMPANY_CUSTOM_FIELDS_DIR:
						count = database.update("templateCompanyCustomFieldTable", values, selection, selectionArgs);
						
						break;
						
					case AUDIT_COMPANY_CUSTOM_FIELDS_DIR:
						count = database.update("auditCompanyCustomField", values, selection, selectionArgs);
						
							break;
							
					case INTERNAL_ACTION_COMPANY_CUSTOM_FIELDS_DIR:
						count = database.update("internalActionCompanyCustomField", values, selection, selectionArgs);
						
							break;
                    // register/7 has two path segments, so the row is chosen by register__id bound
                    // as an argument, and the caller's selection and arguments are ignored. The
                    // bare register path has one segment and uses the caller's selection.
                    case REGISTER_ID:
                        count = uri.getPathSegments().size() > 1
                                ? database.update("register", values, "register__id=?", new String[] {uri.getLastPathSegment()})
                                : database.update("register", values, selection, selectionArgs);
                        break;
                    case ACTIVITY_ID:
                        count = uri.getPathSegments().size() > 1
                                ? database.update("activity", values, "activity__id=?", new String[] {uri.getLastPathSegment()})
                                : database.update("activity", values, selection, selectionArgs);
                        break;
                    case ACTIVITY_LEGISLATION_ID:
                        count = uri.getPathSegments().size() > 1
                                ? database.update("legislation", values, "legislation__id=?", new String[] {uri.getLastPathSegment()})
                                : database.update("legislation", values, selection, selectionArgs);
                        break;
                    case MediaContent_ID:
                        count = uri.getPathSegments().size() > 1
                                ? database.update("mediaContent", values, "mediaContent__id=?", new String[] {uri.getLastPathSegment()})
                                : database.update("mediaContent", values, selection, selectionArgs);
                        break;
					default:
						
						// Thrown for NO_MATCH and for the pure join codes such as
						// FACILITY_AUDITS_DIR, which have no single table to write. The finally
						// block still ends the transaction, uncommitted.
						throw new IllegalArgumentException("Unsupported URI:" + uri);
				}
				
				// Reached only when the switch did not throw. An SQLiteException from
				// database.update also skips this line, and the change is rolled back.
				database.setTransactionSuccessful();
				
			} finally {
				database.endTransaction();
			}
			
			return count;
	}
	
	/**
	 * Mirrors update. Collection codes delete with the caller's where clause, so a null where
	 * removes every row of the table. Item codes delete one row by an id passed as a bound
	 * argument. The work runs in a transaction committed only when the switch completes, and the
	 * method returns the number of rows removed.
	 */
	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		// The match is computed once, before the database is opened, and reused by the switch.
		int match = sURIMatcher.match(uri);
		
		int count = 0;
		
		SQLiteDatabase database = mDatabase.getWritableDatabase();
		
		try {
			database.beginTransaction();
			
			switch (match) {
				case (TEMPLATES_DIR) :
					count = database.delete("template", where, whereArgs);
					
					break;
				case (TEMPLATE_ID) :
					// Segment 1 is the id: the templates/5 path splits into templates and 5. The
					// id is bound through a placeholder, and any where clause from the caller is
					// ignored for item URIs.
					String templateId = uri.getPathSegments().get(1);

					count = database.delete("template", "template__id=?", new String[] { templateId });
					
					break;
				case (TEMPLATE_ITEMS_DIR) :
					count = database.delete("templateItem", where, whereArgs);
					
					break;
				case (TEMPLATE_ITEM_ID) :
					String templateItemId = uri.getPathSegments().get(1);

					count = database.delete("templateItem", "templateItem__id=?",
							new String[] { templateItemId });
					
					break;
				case (FACILITIES_DIR) :
					count = database.delete("facility", where, whereArgs);
					
					break;
				case (FACILITY_ID) :
					String facilityId = uri.getPathSegments().get(1);

					count = database.delete("facility", "facility__id=?",
							new String[] { facilityId });
					
					break;
				case (AUDITS_DIR) :
					count = database.delete("audit", where, whereArgs);
					
					break;
				case (AUDIT_ID) :
					String auditId = uri.getPathSegments().get(1);

					count = database.delete("audit", "audit__id=?", new String[] { auditId });
					
					break;
				case (AUDIT_ITEMS_DIR) :
					count = database.delete("auditItem", where, whereArgs);
					
					break;
				case (AUDIT_ITEM_ID) :
					String auditItemId = uri.getPathSegments().get(1);

					count = database.delete("auditItem", "auditItem__id=?", new String[] { auditItemId });
					
					break;
				case (USERS_DIR) :
					count = database.delete("user", where, whereArgs);
					
					break;
				case (USER_ID) :
					String userId = uri.getPathSegments().get(1);

					count = database.delete("user", "user__id=?", new String[] { userId });
					
					break;
					
					case (CORECTIVE_ACTION_DIR) :

						count = database.delete("corrective_action", where, whereArgs);

						break;
					case (CORRECTIVE_ACTION_ID) :

						String correctiveActionId = uri.getPathSegments().get(1);

						count = database.delete("corrective_action", "corrective_action__id=?", new String[] { correctiveActionId });
						
						break;	
					case (ASSETS_ACTION_DIR) :

						count = database.delete("assets", where, whereArgs);

						break;
					case (ASSETS_ACTION_ID) :

						String assetId = uri.getPathSegments().get(1);

						count = database.delete("assets", "assets__id=?", new String[] { assetId });
						
						break;
						
				case (MEDIATEMPLATE_ACTION_DIR) :
						count = database.delete("templatemedia", where, whereArgs);

						break;
					case (MEDIATEMPLATE_ACTION_ID) :
						String mediaTemplateItemId = uri.getPathSegments().get(1);
						count = database.delete("templatemedia", "templatemedia__id=?", new String[] { mediaTemplateItemId });
						
						break;	
			    case (MEDIAASSETS_ACTION_DIR) :
						count = database.delete("assetmedia", where, whereArgs);

						break;
					case (MEDIAASSETS_ACTION_ID) :
						String mediaAssetsItemId = uri.getPathSegments().get(1);
						count = database.delete("assetmedia", "assetmedia__id=?", new String[] { mediaAssetsItemId });
						
						break;
						
				// Deletes from the media table alone. Query for this code joins media under its
				// facility, audit and item, but those parent rows are left untouched here.
				case FACILITY_AUDIT_ITEM_MEDIA_DIR : 

					count = database.delete("media", where, whereArgs);

					break;
				case FACILITY_AUDIT_ITEM_MEDIA_ID: 
					String mediaItemId = uri.getPathSegments().get(1);

					count = database.delete("media", "media__id=?", new String[] {mediaItemId});

					break;
					
				case GROUP_DIR:
					count = database.delete("groups", where, whereArgs);

					break;
					
				case GROUP_ID:
					String groupId = uri.getPathSegments().get(1);
					count = database.delete("groups", "groups__id=?", new String[] {groupId});
					
					break;
					
				// The tag id is bound as the only argument, so the caller's where clause plays no
				// part for this URI.
				case TAG_ID :
					String tagId = uri.getPathSegments().get(1);

					count = database.delete("tag", "tag__id=?", new String[] { tagId });
					
					break;
					
				case TAGS_DIR :
					count = database.delete("tag", where, whereArgs);
					
					break;
					
				// The link tables have no item form, so each delete on them relies entirely on the
				// caller's where clause.
				case TEMPLATE_TAGS_DIR :
					count = database.delete("templateTag", where, whereArgs);
					
					break;
				
				case TASK_ACTION_ID :
					String taskId = uri.getPathSegments().get(1);
					count = database.delete("tasks", "tasks__id=?", new String[] {taskId });
					
					break;
					
				case TASKS_ACTION_DIR :
					count = database.delete("tasks", where, whereArgs);
					
					break;
					
				case TASK_TAGS_DIR :
					count = database.delete("taskTag", where, whereArgs);
					
					break;
					
				case AUDIT_TAGS_DIR : 
					count = database.delete("auditTag", where, whereArgs);
					
					break;
					
				case MEDIACA_ACTION_DIR : 
					count = database.delete("camedia", where, whereArgs);
					
					break;
					
				// Only the corrective-action media row itself is removed; its mediaContent row,
				// which query joins in, stays.
				case MEDIACA_ACTION_ID : 
					String caMediaItemId = uri.getPathSegments().get(1);
					
					count = database.delete("camedia", "camedia__id=?", new String[] {caMediaItemId});
					break;
					
					case TO_COMPLETE_INTERNAL_ACTION_DIR:
						count = database.delete("internalaction", where, whereArgs);
						
					break;
						
					case TO_COMPLETE_INTERNAL_ACTION_ID: 
						String toCompleteInternalActionId = uri.getPathSegments().get(1);
						
						count = database.delete("internalaction", "internalaction__id=?", 
								new String[] {toCompleteInternalActionId});
					break;
							
					case COMPLETED_INTERNAL_ACTION_DIR:
						count = database.delete("completedInternalAction", where, whereArgs);
						
					break;
						
					case COMPLETED_INTERNAL_ACTION_ID: 
						String completedInternalActionId = uri.getPathSegments().get(1);
						
						count = database.delete("completedInternalAction", "completedInternalAction__id=?", 
								new String[] {completedInternalActionId});
					break;
					
					case TEMPLATE_COMPANY_CUSTOM_FIELDS_DIR:
						count = database.delete("templateCompanyCustomFieldTable", where, whereArgs);
						
						break;
						
					case AUDIT_COMPANY_CUSTOM_FIELDS_DIR:
						count = database.delete("auditCompanyCustomField", where, whereArgs);
						
							break;
                    case INTERNAL_ACTION_COMPANY_CUSTOM_FIELDS_DIR:
                        count = database.delete("internalActionCompanyCustomField", where, whereArgs);
                        break;
                    // With an id segment, only that register row is deleted and the caller's where
                    // clause is ignored. The bare path deletes by the where clause, or every row
                    // if it is null.
                    case REGISTER_ID:
                        count = uri.getPathSegments().size() > 1
                                ? database.delete("register", "register__id=?", new String[] {uri.getLastPathSegment()})
                                : database.delete("register", where, whereArgs);
                        break;
                    case ACTIVITY_ID:
                        count = uri.getPathSegments().size() > 1
                                ? database.delete("activity", "activity__id=?", new String[] {uri.getLastPathSegment()})
                                : database.delete("activity", where, whereArgs);
                        break;
                    case ACTIVITY_LEGISLATION_ID:
                        count = uri.getPathSegments().size() > 1
                                ? database.delete("legislation", "legislation__id=?", new String[] {uri.getLastPathSegment()})
                                : database.delete("legislation", where, whereArgs);
                        break;
                    case MediaContent_ID:
                        count = uri.getPathSegments().size() > 1
                                ? database.delete("mediaContent", "mediaContent__id=?", new String[] {uri.getLastPathSegment()})
                                : database.delete("mediaContent", where, whereArgs);
                        break;
						
				default:
					
					// As in update, unsupported or unknown URIs throw inside the try, so nothing
					// is committed.
					throw new IllegalArgumentException("Unsupported URI:" + uri);
			}
			
			// Marks the delete for commit. Inside applyBatch this only marks the nested
			// transaction, and the rows disappear for good only when the outer batch commits.
			database.setTransactionSuccessful();
			
		} finally {
			
			database.endTransaction();
		}
		
		// Holds the rows removed by the single delete call that ran. It is reported even though no
		// change notification is sent from this method.
		return count;
	}

}
