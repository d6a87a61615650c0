/*
 * Holds one mutable audit item id and derives several streams from it: the item's audit, the item
 * itself, its media, its corrective actions, their media, and the items in the same group. Each is
 * built through Transformations.switchMap onto a fresh QueryLiveData made from a provider URI and
 * a loader object. Users and groups do not depend on the id and are built once at construction.
 * setAuditItemId drives every id-based stream, and observeAuditItem attaches a one-shot sync
 * observer to the item stream. The switch functions run only while their result is observed, and
 * the id they receive must be non-null, because the Intrinsics check throws otherwise.
 */
package app.audit.query;

import android.content.ContentResolver;
import android.net.Uri;

import kotlin.jvm.functions.Function1;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import app.util.QueryLiveData;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.models.remote.RemoteAudit;
import com.belmenix.audit.models.remote.RemoteAuditItem;
import com.belmenix.audit.models.remote.RemoteCorrectiveAction;
import com.belmenix.audit.models.remote.RemoteGroup;
import com.belmenix.audit.models.remote.RemoteMedia;
import com.belmenix.audit.models.remote.RemoteUser;
import com.belmenix.audit.providers.NMKContentProvider.ProviderUris;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class AuditItemViewModel extends ViewModel {
   /**
    * Single source for the current item id; all six id-dependent LiveData fields are switched from
    * it, so one setValue retargets them all at once.
    */
   private final MutableLiveData<Long> _auditItemId;
   private LiveData<RemoteAudit> audit;
   private LiveData<RemoteAuditItem> auditItem;
   private LiveData<List<RemoteAuditItem>> auditItemsInSameGroup;
   private LiveData<List<RemoteMedia>> correctiveActionMedia;
   private LiveData<List<RemoteCorrectiveAction>> correctiveActions;
   private LiveData<List<RemoteGroup>> groups;
   private LiveData<List<RemoteMedia>> media;
   /**
    * Initialised before the constructor body runs, so the switch functions can use it; they read
    * it each time they run, not when they are created.
    */
   private final ContentResolver resolver = NMKApplication.getAppContentResolver();
   private LiveData<List<RemoteUser>> users;

   public AuditItemViewModel() {
      MutableLiveData<Long> auditItemIdData = new MutableLiveData<>();
      this._auditItemId = auditItemIdData;
      LiveData<Long> source = this._auditItemId;
      Function1 switchFunction = new Function1() {
         public Object invoke(Object value) {
            return this.apply((Long)value);
         }

         public final LiveData<RemoteAudit> apply(Long auditItemId) {
            ContentResolver contentResolver = resolver;
            // Throws here if the application supplied no resolver, before any QueryLiveData is
            // built.
            Intrinsics.checkNotNullExpressionValue(contentResolver, "resolver");
            Intrinsics.checkNotNullExpressionValue(auditItemId, "it");
            // For id 42 this builds a QueryLiveData on the facility-audit-user URI with a loader
            // constructed for item 42; when a later id arrives, switchMap drops this source and
            // observes the new one.
            return new QueryLiveData<>(contentResolver, ProviderUris.FACILITY_AUDIT_USER_URI, null, new LoadAuditOfAuditItem(contentResolver, auditItemId), 4);
         }
      };
      LiveData auditData = Transformations.switchMap(source, switchFunction);
      Intrinsics.checkNotNullExpressionValue(auditData, "Transformations.switchMap(this) { transform(it) }");
      this.audit = auditData;
      source = this._auditItemId;
      switchFunction = new Function1() {
         public Object invoke(Object value) {
            return this.apply((Long)value);
         }

         public final QueryLiveData<? extends RemoteAuditItem> apply(Long auditItemId) {
            ContentResolver contentResolver = resolver;
            Intrinsics.checkNotNullExpressionValue(contentResolver, "resolver");
            Intrinsics.checkNotNullExpressionValue(auditItemId, "it");
            long auditItemIdValue = auditItemId.longValue();
            Object companion = QueryLiveData.Companion;
            Uri uri = ProviderUris.FACILITY_AUDIT_ITEMS_URI;
            Intrinsics.checkNotNullExpressionValue(uri, "FACILITY_AUDIT_ITEMS_URI");
            LoadAuditItemWithAudit loader = new LoadAuditItemWithAudit(contentResolver, auditItemIdValue);
            return new QueryLiveData(contentResolver, uri, null, loader, 4);
         }
      };
      LiveData data = Transformations.switchMap(source, switchFunction);
      Intrinsics.checkNotNullExpressionValue(data, "Transformations.switchMap(this) { transform(it) }");
      this.auditItem = data;
      source = this._auditItemId;
      switchFunction = new Function1() {
         public Object invoke(Object value) {
            return this.apply((Long)value);
         }

         public final QueryLiveData<? extends List<? extends RemoteMedia>> apply(Long auditItemId) {
            ContentResolver contentResolver = resolver;
            Intrinsics.checkNotNullExpressionValue(contentResolver, "resolver");
            Intrinsics.checkNotNullExpressionValue(auditItemId, "it");
            long auditItemIdValue = auditItemId.longValue();
            Object companion = QueryLiveData.Companion;
            Uri uri = ProviderUris.FACILITY_AUDIT_ITEM_MEDIA_URI;
            Intrinsics.checkNotNullExpressionValue(uri, "FACILITY_AUDIT_ITEM_MEDIA_URI");
            AuditItemMediaQuery loader = new AuditItemMediaQuery(contentResolver, auditItemIdValue);
            return new QueryLiveData(contentResolver, uri, null, loader, 4);
         }
      };
      data = Transformations.switchMap(source, switchFunction);
      Intrinsics.checkNotNullExpressionValue(data, "Transformations.switchMap(this) { transform(it) }");
      this.media = data;
      source = this._auditItemId;
      switchFunction = new Function1() {
         public Object invoke(Object value) {
            return this.apply((Long)value);
         }

         public final QueryLiveData<? extends List<? extends RemoteCorrectiveAction>> apply(Long auditItemId) {
            ContentResolver contentResolver = resolver;
            Intrinsics.checkNotNullExpressionValue(contentResolver, "resolver");
            Intrinsics.checkNotNullExpressionValue(auditItemId, "it");
            long auditItemIdValue = auditItemId.longValue();
            Object companion = QueryLiveData.Companion;
            // Corrective actions are keyed by the same item id but read from their own URI,
            // separate from the corrective action media stream below.
            Uri uri = ProviderUris.CORRECTIVE_ACTION_URI;
            Intrinsics.checkNotNullExpressionValue(uri, "CORRECTIVE_ACTION_URI");
            ListCorrectiveActions loader = new ListCorrectiveActions(contentResolver, auditItemIdValue);
            return new QueryLiveData(contentResolver, uri, null, loader, 4);
         }
      };
      data = Transformations.switchMap(source, switchFunction);
      Intrinsics.checkNotNullExpressionValue(data, "Transformations.switchMap(this) { transform(it) }");
      this.correctiveActions = data;
      source = this._auditItemId;
      switchFunction = new Function1() {
         public Object invoke(Object value) {
            return this.apply((Long)value);
         }

         public final QueryLiveData<? extends List<? extends RemoteMedia>> apply(Long auditItemId) {
            ContentResolver contentResolver = resolver;
            Intrinsics.checkNotNullExpressionValue(contentResolver, "resolver");
            Intrinsics.checkNotNullExpressionValue(auditItemId, "it");
            long auditItemIdValue = auditItemId.longValue();
            Object companion = QueryLiveData.Companion;
            Uri uri = ProviderUris.CA_MEDIA_TABLE_URI;
            Intrinsics.checkNotNullExpressionValue(uri, "CA_MEDIA_TABLE_URI");
            // The media loader is also constructed with the item id, so this stream follows item
            // changes like the others, over the corrective action media URI.
            ListCorrectiveActionMedia loader = new ListCorrectiveActionMedia(contentResolver, auditItemIdValue);
            return new QueryLiveData(contentResolver, uri, null, loader, 4);
         }
      };
      data = Transformations.switchMap(source, switchFunction);
      Intrinsics.checkNotNullExpressionValue(data, "Transformations.switchMap(this) { transform(it) }");
      this.correctiveActionMedia = data;
      // Users and groups are built directly rather than through switchMap, so each is created once
      // per view model and does not change with the item id.
      ContentResolver contentResolver = this.resolver;
      Intrinsics.checkNotNullExpressionValue(contentResolver, "resolver");
      Object companion = QueryLiveData.Companion;
      Uri uri = ProviderUris.USERS_URI;
      Intrinsics.checkNotNullExpressionValue(uri, "USERS_URI");
      UsersLoader usersLoader = new UsersLoader(contentResolver);
      data = (LiveData)(new QueryLiveData(contentResolver, uri, null, usersLoader, 4));
      this.users = data;
      contentResolver = this.resolver;
      Intrinsics.checkNotNullExpressionValue(contentResolver, "resolver");
      uri = ProviderUris.GROUPS_URI;
      Intrinsics.checkNotNullExpressionValue(uri, "GROUPS_URI");
      GroupsLoader groupsLoader = new GroupsLoader(contentResolver);
      data = (LiveData)(new QueryLiveData(contentResolver, uri, null, groupsLoader, 4));
      this.groups = data;
      source = this._auditItemId;
      switchFunction = new Function1() {
         public Object invoke(Object value) {
            return this.apply((Long)value);
         }

         public final QueryLiveData<? extends List<? extends RemoteAuditItem>> apply(Long auditItemId) {
            ContentResolver contentResolver = resolver;
            Intrinsics.checkNotNullExpressionValue(contentResolver, "resolver");
            Intrinsics.checkNotNullExpressionValue(auditItemId, "it");
            long auditItemIdValue = auditItemId.longValue();
            Object companion = QueryLiveData.Companion;
            Uri uri = ProviderUris.FACILITY_AUDIT_ITEMS_URI;
            Intrinsics.checkNotNullExpressionValue(uri, "FACILITY_AUDIT_ITEMS_URI");
            // Sibling items share the facility audit items URI with the single-item stream but use
            // their own loader keyed by the same id.
            ListSiblingAuditItems loader = new ListSiblingAuditItems(contentResolver, auditItemIdValue);
            return new QueryLiveData(contentResolver, uri, null, loader, 4);
         }
      };
      data = Transformations.switchMap(source, switchFunction);
      Intrinsics.checkNotNullExpressionValue(data, "Transformations.switchMap(this) { transform(it) }");
      this.auditItemsInSameGroup = data;
   }

   /**
    * Static accessor that returns the private resolver of the given view model.
    */
   public static final ContentResolver access$getResolver$p(AuditItemViewModel viewModel) {
      return viewModel.resolver;
   }

   public final LiveData<RemoteAudit> getAudit() {
      return this.audit;
   }

   public final LiveData<RemoteAuditItem> getAuditItem() {
      return this.auditItem;
   }

   public final LiveData<List<RemoteAuditItem>> getAuditItemsInSameGroup() {
      return this.auditItemsInSameGroup;
   }

   public final LiveData<List<RemoteMedia>> getCorrectiveActionMedia() {
      return this.correctiveActionMedia;
   }

   public final LiveData<List<RemoteCorrectiveAction>> getCorrectiveActions() {
      return this.correctiveActions;
   }

   public final LiveData<List<RemoteGroup>> getGroups() {
      return this.groups;
   }

   public final LiveData<List<RemoteMedia>> getMedia() {
      return this.media;
   }

   /**
    * Each call registers a new AuditItemObserver bound to the activity's lifecycle; that observer
    * removes itself after its first value, so each call leads to at most one sync attempt.
    */
   public final void observeAuditItem(FragmentActivity activity) {
      Intrinsics.checkNotNullParameter(activity, "activity");
      LiveData<RemoteAuditItem> auditItemData = this.auditItem;
      auditItemData.observe(activity, new AuditItemObserver(auditItemData, activity));
   }

   /**
    * The equality check skips setValue for an unchanged id, which would otherwise make every
    * switchMap build a fresh QueryLiveData and query again; setting 42 twice acts only the first
    * time, and two nulls also compare equal.
    */
   public final void setAuditItemId(Long auditItemId) {
      if(!Intrinsics.areEqual(this._auditItemId.getValue(), auditItemId)) {
         this._auditItemId.setValue(auditItemId);
      }

   }
}
