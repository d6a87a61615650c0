/*
 * Exposes, as LiveData for one screen, either an existing audit or a template (optionally tied to
 * a task), together with the lists that screen needs. Each setter replaces the shared Ids value.
 * Every switchMap built in the constructor then drops its previous source and builds a new
 * QueryLiveData for the new value. A second key, set through setId, drives three item and media
 * queries in the same way. Facility, user and asset lists do not depend on either key and are
 * created once.
 */
package app.audit.query;

import android.content.ContentResolver;
import android.net.Uri;

import androidx.annotation.Nullable;
import kotlin.jvm.functions.Function1;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import app.session.UserSession;
import app.util.QueryLiveData;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.models.remote.RemoteAsset;
import com.belmenix.audit.models.remote.RemoteAudit;
import com.belmenix.audit.models.remote.RemoteAuditItem;
import com.belmenix.audit.models.remote.RemoteCompany;
import com.belmenix.audit.models.remote.RemoteFacility;
import com.belmenix.audit.models.remote.RemoteMedia;
import com.belmenix.audit.models.remote.RemoteTemplate;
import com.belmenix.audit.models.remote.RemoteUser;
import com.belmenix.audit.providers.NMKContentProvider;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

/**
 * Holds the queries needed to display an audit, its items and their medias.
 */
public final class AuditDetailViewModel extends ViewModel {

    public final LiveData<RemoteAudit> getAudit() {
        return audit;
    }
    /**
     * Emits null while a template rather than an audit is selected. It emits nothing until one of
     * the setters has run, since switchMap calls its function only once ids has a value.
     */
    private final LiveData<RemoteAudit> audit;

    public final LiveData<RemoteTemplate> getTemplate() {
        return template;
    }
    /**
     * Null whenever the current Ids has no template id, which includes every value set by
     * setAuditId.
     */
    private final LiveData<RemoteTemplate> template;

    public final LiveData<List<RemoteFacility>> getFacilities() {
        return facilities;
    }
    /**
     * Filtered by the company of the session user at construction; later session changes are not
     * picked up.
     */
    private final LiveData<List<RemoteFacility>> facilities;

    public final LiveData<List<RemoteUser>> getUsers() {
        return users;
    }
    private final LiveData<List<RemoteUser>> users;

    public final LiveData<List<RemoteAsset>> getFacilityAssets() {
        return facilityAssets;
    }
    private final LiveData<List<RemoteAsset>> facilityAssets;

    public final LiveData<List<RemoteAuditItem>> getAuditItems() {
        return auditItems;
    }
    private final LiveData<List<RemoteAuditItem>> auditItems;

    public final LiveData<List<RemoteAuditItem>> getRemoteAuditMedias() {
        return remoteAuditMedias;
    }
    /**
     * Keyed by _id, not by ids, so it stays empty until setId is called.
     */
    private LiveData<List<RemoteAuditItem>> remoteAuditMedias;

    public final LiveData<List<RemoteMedia>> getAuditMedias() {
        return auditMedias;
    }
    private LiveData<List<RemoteMedia>> auditMedias;

    public final LiveData<List<RemoteMedia>> getMedias() {
        return medias;
    }
    private LiveData<List<RemoteMedia>> medias;

    /**
     * Field initializers run before the constructor body, so this resolver and ids are ready when
     * the switchMap functions capture them.
     */
    private final ContentResolver resolver = NMKApplication.getResolver();

    /**
     * Key for the ids-based switchMaps; equals and hashCode cover all three ids so the setters can
     * skip a value equal to the current one. setAuditId fills only the audit id, and
     * setTemplateAndTask fills the template id with an optional task id, so these two setters
     * never set both.
     */
    public static final class Ids {

        private final Long auditId;
        private final Long templateId;
        private final Long taskId;

        public Ids(
                Long auditId,
                Long templateId,
                Long taskId
        ) {
            this.auditId = auditId;
            this.templateId = templateId;
            this.taskId = taskId;
        }

        /**
         * All three ids null; fed to the switchMaps, it would make every keyed query emit null.
         */
        public Ids() {
            this(null, null, null);
        }

        public final Long getAuditId() {
            return auditId;
        }

        public final Long getTemplateId() {
            return templateId;
        }

        public final Long getTaskId() {
            return taskId;
        }

        public boolean equals(@Nullable Object other) {
            if (this == other) {
                return true;
            } else if (!(other instanceof Ids)) {
                return false;
            } else {
                Ids that = (Ids)other;
                if (!Intrinsics.areEqual(this.auditId, that.auditId)) {
                    return false;
                } else if (!Intrinsics.areEqual(this.templateId, that.templateId)) {
                    return false;
                } else {
                    return Intrinsics.areEqual(this.taskId, that.taskId);
                }
            }
        }

        /**
         * Nulls hash to 0 and each field is folded in with factor 31; for Ids(5, null, null) that
         * gives 5, then 155, then 4805.
         */
        public int hashCode() {
            int result = this.auditId == null ? 0 : this.auditId.hashCode();
            result = 31 * result + (this.templateId == null ? 0 : this.templateId.hashCode());
            result = 31 * result + (this.taskId == null ? 0 : this.taskId.hashCode());
            return result;
        }

        @NotNull
        public String toString() {
            return new StringBuilder()
                    .append("Ids(auditId=")
                    .append(this.auditId)
                    .append(", templateId=")
                    .append(this.templateId)
                    .append(", taskId=")
                    .append(this.taskId)
                    .append(')').toString();
        }
    }

    /**
     * Also clears the template and task ids, so template switches to null and auditItems to this
     * audit's items. Skipping an equal value keeps switchMap from rebuilding the running queries
     * for the same ids.
     */
    public final void setAuditId(long auditId) {
        Ids value = new Ids(auditId, null, null);
        if (!Intrinsics.areEqual(ids.getValue(), value)) {
            ids.setValue(value);
        }
    }

    /**
     * Clears the audit id, so audit emits null and auditItems lists the template's items; taskId
     * may be null.
     */
    public final void setTemplateAndTask(long templateId, @Nullable Long taskId) {
        Ids value = new Ids(null, templateId, taskId);
        if (!Intrinsics.areEqual(ids.getValue(), value)) {
            ids.setValue(value);
        }
    }

    private final MutableLiveData<Ids> ids = new MutableLiveData();

    /**
     * Assigned in the constructor just before the three switchMaps that take it as source; getId
     * and setId rely on that.
     */
    private MutableLiveData<Long> _id;

    /**
     * Wraps a facility loader for the given company, which may be null, in a QueryLiveData on the
     * facilities URI.
     */
    private final LiveData<List<RemoteFacility>> queryFacilities(@Nullable Long companyId) {
        ContentResolver contentResolver = this.resolver;
        Intrinsics.checkNotNullExpressionValue(contentResolver, "resolver");
        Uri uri = NMKContentProvider.ProviderUris.FACILITIES_URI;
        Intrinsics.checkNotNullExpressionValue(uri, "FACILITIES_URI");
        FacilityListLoader query = new FacilityListLoader(this.resolver, companyId);
        return (LiveData)(new QueryLiveData(contentResolver, uri, null, query, 4));
    }

    /**
     * Same pattern with a users loader on the users URI and no filter argument.
     */
    private final LiveData<List<RemoteUser>> queryUsers() {
        ContentResolver contentResolver = this.resolver;
        Intrinsics.checkNotNullExpressionValue(contentResolver, "resolver");
        Uri uri = NMKContentProvider.ProviderUris.USERS_URI;
        Intrinsics.checkNotNullExpressionValue(uri, "USERS_URI");
        UsersLoader query = new UsersLoader(this.resolver);
        return (LiveData)(new QueryLiveData(contentResolver, uri, null, query, 4));
    }

    public final Long getId() {
        return (Long)_id.getValue();
    }

    /**
     * Only a changed value is set, so repeating the same id, including null, does not rebuild the
     * three queries keyed by it.
     */
    public final void setId(@Nullable Long value) {
        if (!Intrinsics.areEqual(_id.getValue(), value)) {
            _id.setValue(value);
        }
    }

    /**
     * Builds every LiveData in a fixed order: the ids-keyed ones first, then the unkeyed lists,
     * then _id and the three queries that depend on it.
     */
    public AuditDetailViewModel() {
        LiveData auditQuery = Transformations.switchMap(
                this.ids,
                new Function1() {
                    @Override
                    public Object invoke(Object value) {
                        Ids input = (Ids)value;
                        LiveData result;

                        // An audit id selects the joined facility, audit and user query. Without
                        // one, a fresh MutableLiveData holding null is returned, so observers get
                        // null instead of the previous audit.
                        if (input.getAuditId() != null) {
                            ContentResolver contentResolver = resolver;
                            Intrinsics.checkNotNullExpressionValue(contentResolver, "resolver");
                            long auditId = input.getAuditId();
                            Uri uri = NMKContentProvider.ProviderUris.FACILITY_AUDIT_USER_URI;
                            Intrinsics.checkNotNullExpressionValue(uri, "FACILITY_AUDIT_USER_URI");
                            AuditQuery query = new AuditQuery(contentResolver, auditId);
                            result = (LiveData)(new QueryLiveData(contentResolver, uri, null, query, 4));
                        } else {
                            result = (LiveData)(new MutableLiveData(null));
                        }

                        return result;
                    }
                }
        );
        Intrinsics.checkNotNullExpressionValue(auditQuery, "Transformations.switchMap(this) { transform(it) }");
        audit = auditQuery;


        LiveData query = Transformations.switchMap(
                this.ids,
                new Function1() {
                    @Override
                    public Object invoke(Object value) {
                        Ids input = (Ids)value;
                        LiveData result;
                        // The task id is passed through as is and may be null.
                        if (input.getTemplateId() != null) {
                            ContentResolver contentResolver = resolver;
                            Intrinsics.checkNotNullExpressionValue(contentResolver, "resolver");
                            long templateId = input.getTemplateId();
                            Long taskId = input.getTaskId();
                            Uri uri = NMKContentProvider.ProviderUris.TEMPLATES_URI;
                            Intrinsics.checkNotNullExpressionValue(uri, "TEMPLATES_URI");
                            result = (LiveData)(new QueryLiveData(contentResolver, uri, null, new LoadTemplateWithTags(contentResolver, templateId, taskId), 4));
                        } else {
                            result = (LiveData)(new MutableLiveData(null));
                        }

                        return result;
                    }
                });

        Intrinsics.checkNotNullExpressionValue(query, "Transformations.switchMap(this) { transform(it) }");
        this.template = query;
        // Read once from the session; the company id is null when there is no user or the user has
        // no company.
        RemoteUser value = UserSession.INSTANCE.getUser();
        RemoteCompany company;

        Long companyId;
        if (value != null && (company = value.getCompany()) != null)
        {
            companyId = company.getCompanyId();
        } else {
            companyId = null;
        }

        this.facilities = this.queryFacilities(companyId);
        LiveData listQuery = this.queryUsers();
        this.users = listQuery;
        // Assets are queried with no key, so this LiveData is created once and never switched.
        listQuery = (LiveData)(new QueryLiveData(
                this.resolver,
                NMKContentProvider.ProviderUris.ASSETS_URI,
                null,
                new AssetListLoader(this.resolver),
                4)
        );
        this.facilityAssets = listQuery;
        query = Transformations.switchMap(
                this.ids,
                new Function1() {
                    @Override
                    public Object invoke(Object value) {
                        Ids input = (Ids)value;

                        LiveData result;
                        // The audit id is checked first. After setAuditId(7), items come from the
                        // audit items URI for audit 7. After setTemplateAndTask(3, null), they
                        // come from the template items URI for template 3.
                        if (input.getAuditId() != null) {
                            ContentResolver contentResolver = resolver;
                            Intrinsics.checkNotNullExpressionValue(contentResolver, "resolver");

                            long auditId = input.getAuditId();
                            Uri uri = NMKContentProvider.ProviderUris.AUDIT_ITEMS_URI;
                            Intrinsics.checkNotNullExpressionValue(uri, "AUDIT_ITEMS_URI");

                            result = (LiveData)(new QueryLiveData(contentResolver, uri, null, new AuditItemsQuery2(contentResolver, auditId), 4));
                        } else if (input.getTemplateId() != null) {
                            ContentResolver contentResolver = resolver;
                            Intrinsics.checkNotNullExpressionValue(contentResolver, "resolver");

                            Long templateId = input.getTemplateId();
                            Uri uri = NMKContentProvider.ProviderUris.TEMPLATE_ITEMS_URI;
                            Intrinsics.checkNotNullExpressionValue(uri, "TEMPLATE_ITEMS_URI");
                            result = (LiveData)(new QueryLiveData(contentResolver, uri, null, new ListTemplateItems(contentResolver, templateId), 4));
                        } else {
                            result = (LiveData)(new MutableLiveData(null));
                        }

                        return result;
                    }
                }
        );
        Intrinsics.checkNotNullExpressionValue(query, "Transformations.switchMap(this) { transform(it) }");
        this.auditItems = query;
        // Must be assigned before the switchMaps below, which take it as their source.
        this._id = new MutableLiveData();
        query = Transformations.switchMap(
                this._id,
                new Function1() {
                    @Override
                    public Object invoke(Object value) {
                        // May be null, since setId accepts null, and is passed unchanged to the
                        // loader.
                        Long input = (Long)value;
                        ContentResolver contentResolver = resolver;
                        Intrinsics.checkNotNullExpressionValue(contentResolver, "resolver");

                        Uri uri = NMKContentProvider.ProviderUris.AUDIT_ITEMS_URI;
                        Intrinsics.checkNotNullExpressionValue(uri, "AUDIT_ITEMS_URI");
                        return (LiveData)(new QueryLiveData(contentResolver, uri, null, new AuditItemListLoader(contentResolver, input), 4));
                    }
                }
        );
        Intrinsics.checkNotNullExpressionValue(query, "Transformations.switchMap(this) { transform(it) }");
        this.remoteAuditMedias = query;

        query = Transformations.switchMap(
                this._id,
                new Function1() {
                    @Override
                    public Object invoke(Object value) {
                        Long input = (Long)value;

                        // Same key as above, but reads template medias from the template media
                        // URI.
                        return (LiveData)(new QueryLiveData(
                                resolver, NMKContentProvider.ProviderUris.TEMPATE_MEDIA_TABLE_URI,
                                null,
                                new TemplateMediaQuery(resolver, input), 4)
                        );
                    }
                });
        Intrinsics.checkNotNullExpressionValue(query, "Transformations.switchMap(this) { transform(it) }");
        this.auditMedias = query;

        query = Transformations.switchMap(
                this._id,
                new Function1() {
                    @Override
                    public Object invoke(Object value) {
                        Long input = (Long)value;

                        // Same key again, for audit item medias on the facility audit item media
                        // URI.
                        return (LiveData)(new QueryLiveData(
                                resolver,
                                NMKContentProvider.ProviderUris.FACILITY_AUDIT_ITEM_MEDIA_URI,
                                null,
                                new AuditItemMediaQuery(resolver, input), 4)
                        );
                    }
                }
        );

        Intrinsics.checkNotNullExpressionValue(query, "Transformations.switchMap(this) { transform(it) }");
        this.medias = query;
    }

}
