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

public final class PendingUploadsLoader implements Function0 {
    public final Context context;

    @Override
    public final Object invoke() {
        Context context = this.context;
        int none = SyncHelpers.NONE;
        ArrayList list = new ArrayList();
        RemoteUser user = UserSession.INSTANCE.getUser();
        if (user != null) {
            ContentProviderClient contentProviderClient = null;
            try {
                try {
                    Long companyId = user.getCompany().getCompanyId();
                    contentProviderClient = context.getContentResolver().acquireContentProviderClient(Uri.parse("content://com.belmenix.audit.providers.NMKContentProvider"));
                    // "0" is the stored value of SyncStatus.NO_CHANGES
                    Cursor query = contentProviderClient.query(NMKContentProvider.ProviderUris.FACILITIES_URI, new String[]{"facility__id"}, "facility_companyId=? AND facility_syncStatus<>?", new String[]{String.valueOf(companyId), "0"}, null);
                    if (query != null) {
                        try {
                            query.moveToFirst();
                            while (!query.isAfterLast()) {
                                final long j = query.getLong(0);
                                list.add((Task) new Task() {
                                    @Override
                                    public final void invoke() {
                                        SyncHelpers.syncFacility(context, j);
                                    }
                                });
                                query.moveToNext();
                            }
                        } catch (Throwable th) {
                            try {
                                query.close();
                            } catch (Throwable th2) {
                                th.addSuppressed(th2);
                            }
                            throw th;
                        }
                    }
                    if (query != null) {
                        query.close();
                    }
                    Cursor query2 = contentProviderClient.query(NMKContentProvider.ProviderUris.FACILITY_AUDITS_URI, new String[]{"audit__id"}, "facility_companyId=? AND audit_syncStatus<>?", new String[]{String.valueOf(companyId), "0"}, null);
                    if (query2 != null) {
                        try {
                            query2.moveToFirst();
                            while (!query2.isAfterLast()) {
                                final long j2 = query2.getLong(0);
                                list.add((Task) new Task() {
                                    @Override
                                    public final void invoke() {
                                        SyncHelpers.syncAudit(context, j2);
                                    }
                                });
                                query2.moveToNext();
                            }
                        } catch (Throwable th3) {
                            try {
                                query2.close();
                            } catch (Throwable th4) {
                                th3.addSuppressed(th4);
                            }
                            throw th3;
                        }
                    }
                    if (query2 != null) {
                        query2.close();
                    }
                    Cursor query3 = contentProviderClient.query(NMKContentProvider.ProviderUris.FACILITY_AUDIT_ITEMS_URI, new String[]{"auditItem__id"}, "facility_companyId=? AND auditItem_syncStatus<>?", new String[]{String.valueOf(companyId), "0"}, null);
                    if (query3 != null) {
                        try {
                            query3.moveToFirst();
                            while (!query3.isAfterLast()) {
                                final long j3 = query3.getLong(0);
                                list.add((Task) new Task() {
                                    @Override
                                    public final void invoke() {
                                        SyncHelpers.syncAuditItem(context, j3);
                                    }
                                });
                                query3.moveToNext();
                            }
                        } catch (Throwable th5) {
                            try {
                                query3.close();
                            } catch (Throwable th6) {
                                th5.addSuppressed(th6);
                            }
                            throw th5;
                        }
                    }
                    if (query3 != null) {
                        query3.close();
                    }
                    Cursor query4 = contentProviderClient.query(NMKContentProvider.ProviderUris.FACILITY_AUDIT_ITEM_MEDIA_URI, new String[]{"media__id"}, "facility_companyId=? AND media_syncStatus<>?", new String[]{String.valueOf(companyId), "0"}, null);
                    if (query4 != null) {
                        try {
                            query4.moveToFirst();
                            while (!query4.isAfterLast()) {
                                final long j4 = query4.getLong(0);
                                list.add((Task) new Task() {
                                    @Override
                                    public final void invoke() {
                                        SyncHelpers.syncAuditItemMedia(context, j4);
                                    }
                                });
                                query4.moveToNext();
                            }
                        } catch (Throwable th7) {
                            try {
                                query4.close();
                            } catch (Throwable th8) {
                                th7.addSuppressed(th8);
                            }
                            throw th7;
                        }
                    }
                    if (query4 != null) {
                        query4.close();
                    }
                    Cursor query5 = contentProviderClient.query(NMKContentProvider.ProviderUris.ASSETS_URI, new String[]{"assets__id"}, "facility_companyId=? AND assets_syncStatus<>?", new String[]{String.valueOf(companyId), "0"}, null);
                    if (query5 != null) {
                        try {
                            query5.moveToFirst();
                            while (!query5.isAfterLast()) {
                                final long j5 = query5.getLong(0);
                                list.add((Task) new Task() {
                                    @Override
                                    public final void invoke() {
                                        SyncHelpers.syncAsset(context, j5);
                                    }
                                });
                                query5.moveToNext();
                            }
                        } catch (Throwable th9) {
                            try {
                                query5.close();
                            } catch (Throwable th10) {
                                th9.addSuppressed(th10);
                            }
                            throw th9;
                        }
                    }
                    if (query5 != null) {
                        query5.close();
                    }
                    Cursor query6 = contentProviderClient.query(NMKContentProvider.ProviderUris.CORRECTIVE_ACTION_URI, new String[]{"corrective_action__id"}, "corrective_action_syncStatus<>?", new String[]{"0"}, null);
                    if (query6 != null) {
                        try {
                            query6.moveToFirst();
                            while (!query6.isAfterLast()) {
                                final long j6 = query6.getLong(0);
                                list.add((Task) new Task() {
                                    @Override
                                    public final void invoke() {
                                        SyncHelpers.syncCorrectiveAction(context, j6);
                                    }
                                });
                                query6.moveToNext();
                            }
                        } catch (Throwable th11) {
                            try {
                                query6.close();
                            } catch (Throwable th12) {
                                th11.addSuppressed(th12);
                            }
                            throw th11;
                        }
                    }
                    if (query6 != null) {
                        query6.close();
                    }
                    Cursor query7 = contentProviderClient.query(NMKContentProvider.ProviderUris.INTERNAL_ACTION_TO_COMPLETE_URI, new String[]{"internalaction_actionId"}, "internalaction_syncStatus<>?", new String[]{"0"}, null);
                    if (query7 != null) {
                        try {
                            query7.moveToFirst();
                            while (!query7.isAfterLast()) {
                                final long j7 = query7.getLong(0);
                                list.add((Task) new Task() {
                                    @Override
                                    public final void invoke() {
                                        SyncHelpers.syncInternalAction(context, j7);
                                    }
                                });
                                query7.moveToNext();
                            }
                        } catch (Throwable th13) {
                            try {
                                query7.close();
                            } catch (Throwable th14) {
                                th13.addSuppressed(th14);
                            }
                            throw th13;
                        }
                    }
                    if (query7 != null) {
                        query7.close();
                    }
                    Cursor query8 = contentProviderClient.query(NMKContentProvider.ProviderUris.CA_MEDIA_TABLE_URI, new String[]{"camedia__id"}, "camedia_syncStatus<>?", new String[]{"0"}, null);
                    if (query8 != null) {
                        try {
                            query8.moveToFirst();
                            while (!query8.isAfterLast()) {
                                final long j8 = query8.getLong(0);
                                list.add((Task) new Task() {
                                    @Override
                                    public final void invoke() {
                                        SyncHelpers.syncCorrectiveActionMedia(context, j8);
                                    }
                                });
                                query8.moveToNext();
                            }
                        } catch (Throwable th15) {
                            try {
                                query8.close();
                            } catch (Throwable th16) {
                                th15.addSuppressed(th16);
                            }
                            throw th15;
                        }
                    }
                    if (query8 != null) {
                        query8.close();
                    }
                    Cursor query9 = contentProviderClient.query(NMKContentProvider.ProviderUris.ASSETS_MEDIA_TABLE_URI, new String[]{"assetmedia__id"}, "facility_companyId=? AND assetmedia_syncStatus<>?", new String[]{String.valueOf(companyId), "0"}, null);
                    if (query9 != null) {
                        try {
                            query9.moveToFirst();
                            while (!query9.isAfterLast()) {
                                final long j9 = query9.getLong(0);
                                list.add((Task) new Task() {
                                    @Override
                                    public final void invoke() {
                                        SyncHelpers.syncAssetMedia(context, j9);
                                    }
                                });
                                query9.moveToNext();
                            }
                        } catch (Throwable th17) {
                            try {
                                query9.close();
                            } catch (Throwable th18) {
                                th17.addSuppressed(th18);
                            }
                            throw th17;
                        }
                    }
                    if (query9 != null) {
                        query9.close();
                    }
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                }
            } catch (Throwable th19) {
                if (contentProviderClient != null) {
                    contentProviderClient.release();
                }
                throw th19;
            }
            contentProviderClient.release();
        }
        return list;
    }

    public PendingUploadsLoader(Context context) {
        this.context = context;
    }
}
