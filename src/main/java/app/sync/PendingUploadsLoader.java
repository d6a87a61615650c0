/*
 * Builds the list of upload tasks for locally changed records. It asks a content provider, table
 * by table, for rows whose sync status differs from the no-changes value, and for each row id adds
 * a Task that calls the matching SyncHelpers method with the same Context. Tasks are appended in a
 * fixed order: facilities, audits, audit items, item media, assets, corrective actions, internal
 * actions, corrective-action media, asset media. Most tables are filtered by the signed-in user's
 * company, but corrective actions, internal actions and corrective-action media are not. With no
 * signed-in user the list is empty, and the provider client is released on both the normal and the
 * failure path.
 */
package app.sync;

import android.content.ContentProviderClient;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import com.belmenix.audit.models.remote.RemoteUser;
import com.belmenix.audit.providers.NMKContentProvider;

import app.session.UserSession;
import com.belmenix.audit.utils.Task;

import java.util.ArrayList;

import kotlin.jvm.functions.Function0;

/**
 * Nothing is synced while the list is built; the caller runs the work by invoking the returned
 * Task objects.
 */
public final class PendingUploadsLoader implements Function0 {
    /**
     * Each Task keeps this Context and passes it to SyncHelpers when it runs.
     */
    public final Context context;

    @Override
    public final Object invoke() {
        Context context = this.context;
        int none = SyncHelpers.NONE;
        // Example: changed facilities with ids 4 and 9 and one changed audit with id 12 give
        // [syncFacility 4, syncFacility 9, syncAudit 12], followed by tasks for the later tables.
        ArrayList list = new ArrayList();
        // A null user skips every query and yields the empty list.
        RemoteUser user = UserSession.INSTANCE.getUser();
        if (user != null) {
            // Declared outside both try blocks so the outer catch can release it when acquisition
            // succeeded.
            ContentProviderClient contentProviderClient = null;
            try {
                try {
                    // Read before the client is acquired, so a failure here leaves nothing to
                    // release.
                    Long companyId = user.getCompany().getCompanyId();
                    // If no provider matches this authority, the platform returns null and the
                    // first query throws, which the outer catch handles with nothing to release.
                    contentProviderClient = context.getContentResolver().acquireContentProviderClient(Uri.parse("content://com.belmenix.audit.providers.NMKContentProvider"));
                    // "0" is the stored value of SyncStatus.NO_CHANGES
                    Cursor facilities = contentProviderClient.query(NMKContentProvider.ProviderUris.FACILITIES_URI, new String[]{"facility__id"}, "facility_companyId=? AND facility_syncStatus<>?", new String[]{String.valueOf(companyId), "0"}, null);
                    // A null cursor just skips this table.
                    if (facilities != null) {
                        try {
                            // On an empty cursor moveToFirst leaves it after the last row, so the
                            // loop body never runs.
                            facilities.moveToFirst();
                            while (!facilities.isAfterLast()) {
                                // Column 0 is the only projected column; final so the anonymous
                                // Task can capture it.
                                final long id = facilities.getLong(0);
                                // Records the work only; the sync call happens when the Task is
                                // invoked.
                                list.add(new Task() {
                                    @Override
                                    public final void invoke() {
                                        SyncHelpers.syncFacility(context, id);
                                    }
                                });
                                facilities.moveToNext();
                            }
                        } catch (Throwable error) {
                            try {
                                facilities.close();
                            } catch (Throwable closeError) {
                                error.addSuppressed(closeError);
                            }
                            throw error;
                        }
                    }
                    // Normal-path close; the catch above only runs on failure, so the cursor is
                    // closed once.
                    if (facilities != null) {
                        facilities.close();
                    }
                    // Audits are filtered by company through facility_companyId and by their own
                    // sync status, using the same cursor pattern as facilities.
                    Cursor audits = contentProviderClient.query(NMKContentProvider.ProviderUris.FACILITY_AUDITS_URI, new String[]{"audit__id"}, "facility_companyId=? AND audit_syncStatus<>?", new String[]{String.valueOf(companyId), "0"}, null);
                    if (audits != null) {
                        try {
                            audits.moveToFirst();
                            while (!audits.isAfterLast()) {
                                // Each audit task is appended after every facility task.
                                final long id = audits.getLong(0);
                                list.add(new Task() {
                                    @Override
                                    public final void invoke() {
                                        SyncHelpers.syncAudit(context, id);
                                    }
                                });
                                audits.moveToNext();
                            }
                        } catch (Throwable error) {
                            try {
                                audits.close();
                            } catch (Throwable closeError) {
                                error.addSuppressed(closeError);
                            }
                            throw error;
                        }
                    }
                    if (audits != null) {
                        audits.close();
                    }
                    // Audit items follow audits, so if the caller runs the list in order, every
                    // audit task comes before any audit-item task.
                    Cursor auditItems = contentProviderClient.query(NMKContentProvider.ProviderUris.FACILITY_AUDIT_ITEMS_URI, new String[]{"auditItem__id"}, "facility_companyId=? AND auditItem_syncStatus<>?", new String[]{String.valueOf(companyId), "0"}, null);
                    if (auditItems != null) {
                        try {
                            auditItems.moveToFirst();
                            while (!auditItems.isAfterLast()) {
                                // Same capture rule: a fresh final id for each row, so each Task
                                // keeps its own value.
                                final long id = auditItems.getLong(0);
                                list.add(new Task() {
                                    @Override
                                    public final void invoke() {
                                        SyncHelpers.syncAuditItem(context, id);
                                    }
                                });
                                auditItems.moveToNext();
                            }
                        } catch (Throwable error) {
                            try {
                                auditItems.close();
                            } catch (Throwable closeError) {
                                error.addSuppressed(closeError);
                            }
                            throw error;
                        }
                    }
                    if (auditItems != null) {
                        auditItems.close();
                    }
                    // Item media comes after items and uses the media table's own sync status
                    // column.
                    Cursor auditItemMedia = contentProviderClient.query(NMKContentProvider.ProviderUris.FACILITY_AUDIT_ITEM_MEDIA_URI, new String[]{"media__id"}, "facility_companyId=? AND media_syncStatus<>?", new String[]{String.valueOf(companyId), "0"}, null);
                    if (auditItemMedia != null) {
                        try {
                            auditItemMedia.moveToFirst();
                            while (!auditItemMedia.isAfterLast()) {
                                final long id = auditItemMedia.getLong(0);
                                list.add(new Task() {
                                    @Override
                                    public final void invoke() {
                                        SyncHelpers.syncAuditItemMedia(context, id);
                                    }
                                });
                                auditItemMedia.moveToNext();
                            }
                        } catch (Throwable error) {
                            try {
                                auditItemMedia.close();
                            } catch (Throwable closeError) {
                                error.addSuppressed(closeError);
                            }
                            throw error;
                        }
                    }
                    if (auditItemMedia != null) {
                        auditItemMedia.close();
                    }
                    // Assets are also scoped to the company and checked through their own sync
                    // status.
                    Cursor assets = contentProviderClient.query(NMKContentProvider.ProviderUris.ASSETS_URI, new String[]{"assets__id"}, "facility_companyId=? AND assets_syncStatus<>?", new String[]{String.valueOf(companyId), "0"}, null);
                    if (assets != null) {
                        try {
                            assets.moveToFirst();
                            while (!assets.isAfterLast()) {
                                final long id = assets.getLong(0);
                                list.add(new Task() {
                                    @Override
                                    public final void invoke() {
                                        SyncHelpers.syncAsset(context, id);
                                    }
                                });
                                assets.moveToNext();
                            }
                        } catch (Throwable error) {
                            try {
                                assets.close();
                            } catch (Throwable closeError) {
                                error.addSuppressed(closeError);
                            }
                            throw error;
                        }
                    }
                    if (assets != null) {
                        assets.close();
                    }
                    // Unlike the tables above, corrective actions are selected by sync status
                    // alone, so changed rows from any company are included.
                    Cursor correctiveActions = contentProviderClient.query(NMKContentProvider.ProviderUris.CORRECTIVE_ACTION_URI, new String[]{"corrective_action__id"}, "corrective_action_syncStatus<>?", new String[]{"0"}, null);
                    if (correctiveActions != null) {
                        try {
                            correctiveActions.moveToFirst();
                            while (!correctiveActions.isAfterLast()) {
                                final long id = correctiveActions.getLong(0);
                                list.add(new Task() {
                                    @Override
                                    public final void invoke() {
                                        SyncHelpers.syncCorrectiveAction(context, id);
                                    }
                                });
                                correctiveActions.moveToNext();
                            }
                        } catch (Throwable error) {
                            try {
                                correctiveActions.close();
                            } catch (Throwable closeError) {
                                error.addSuppressed(closeError);
                            }
                            throw error;
                        }
                    }
                    if (correctiveActions != null) {
                        correctiveActions.close();
                    }
                    // Projects internalaction_actionId, so each Task receives that column's value,
                    // and like corrective actions there is no company filter.
                    Cursor internalActions = contentProviderClient.query(NMKContentProvider.ProviderUris.INTERNAL_ACTION_TO_COMPLETE_URI, new String[]{"internalaction_actionId"}, "internalaction_syncStatus<>?", new String[]{"0"}, null);
                    if (internalActions != null) {
                        try {
                            internalActions.moveToFirst();
                            while (!internalActions.isAfterLast()) {
                                final long id = internalActions.getLong(0);
                                list.add(new Task() {
                                    @Override
                                    public final void invoke() {
                                        SyncHelpers.syncInternalAction(context, id);
                                    }
                                });
                                internalActions.moveToNext();
                            }
                        } catch (Throwable error) {
                            try {
                                internalActions.close();
                            } catch (Throwable closeError) {
                                error.addSuppressed(closeError);
                            }
                            throw error;
                        }
                    }
                    if (internalActions != null) {
                        internalActions.close();
                    }
                    // Corrective-action media is also selected without a company filter.
                    Cursor correctiveActionMedia = contentProviderClient.query(NMKContentProvider.ProviderUris.CA_MEDIA_TABLE_URI, new String[]{"camedia__id"}, "camedia_syncStatus<>?", new String[]{"0"}, null);
                    if (correctiveActionMedia != null) {
                        try {
                            correctiveActionMedia.moveToFirst();
                            while (!correctiveActionMedia.isAfterLast()) {
                                final long id = correctiveActionMedia.getLong(0);
                                list.add(new Task() {
                                    @Override
                                    public final void invoke() {
                                        SyncHelpers.syncCorrectiveActionMedia(context, id);
                                    }
                                });
                                correctiveActionMedia.moveToNext();
                            }
                        } catch (Throwable error) {
                            try {
                                correctiveActionMedia.close();
                            } catch (Throwable closeError) {
                                error.addSuppressed(closeError);
                            }
                            throw error;
                        }
                    }
                    if (correctiveActionMedia != null) {
                        correctiveActionMedia.close();
                    }
                    // Asset media goes back to the company filter and is the last group appended.
                    Cursor assetMedia = contentProviderClient.query(NMKContentProvider.ProviderUris.ASSETS_MEDIA_TABLE_URI, new String[]{"assetmedia__id"}, "facility_companyId=? AND assetmedia_syncStatus<>?", new String[]{String.valueOf(companyId), "0"}, null);
                    if (assetMedia != null) {
                        try {
                            assetMedia.moveToFirst();
                            while (!assetMedia.isAfterLast()) {
                                final long id = assetMedia.getLong(0);
                                list.add(new Task() {
                                    @Override
                                    public final void invoke() {
                                        SyncHelpers.syncAssetMedia(context, id);
                                    }
                                });
                                assetMedia.moveToNext();
                            }
                        } catch (Throwable error) {
                            try {
                                assetMedia.close();
                            } catch (Throwable closeError) {
                                error.addSuppressed(closeError);
                            }
                            throw error;
                        }
                    }
                    if (assetMedia != null) {
                        assetMedia.close();
                    }
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                }
            } catch (Throwable error) {
                if (contentProviderClient != null) {
                    contentProviderClient.release();
                }
                throw error;
            }
            // Normal-path release; the catch above covers failures, so the client is released
            // once.
            contentProviderClient.release();
        }
        // Empty when there is no user or no pending rows.
        return list;
    }

    public PendingUploadsLoader(Context context) {
        this.context = context;
    }
}
