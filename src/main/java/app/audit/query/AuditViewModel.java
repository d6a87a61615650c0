/*
 * Exposes the ids of one audit's items as LiveData. setAuditId feeds a mutable id, and
 * Transformations.switchMap turns each new id into a QueryLiveData over the audit items URI,
 * backed by AuditItemIdArrayLoader. The switch function runs only while getAuditItemIds has an
 * active observer.
 */
package app.audit.query;

import android.content.ContentResolver;
import android.net.Uri;

import kotlin.jvm.functions.Function1;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import app.util.QueryLiveData;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.providers.NMKContentProvider.ProviderUris;

import kotlin.jvm.internal.Intrinsics;

public final class AuditViewModel extends ViewModel {
   private final MutableLiveData<Long> _auditId;
   /**
    * Can carry null when the loader got no cursor, and an empty array when the audit has no
    * matching items.
    */
   private final LiveData<long[]> auditItemIds;
   private final ContentResolver resolver = NMKApplication.getAppContentResolver();

   public AuditViewModel() {
      MutableLiveData<Long> auditIdData = new MutableLiveData<>();
      this._auditId = auditIdData;
      LiveData<Long> source = this._auditId;
      Function1 switchFunction = new Function1() {
         public Object invoke(Object value) {
            return this.apply((Long)value);
         }

         public final QueryLiveData<? extends long[]> apply(Long auditId) {
            ContentResolver contentResolver = resolver;
            Intrinsics.checkNotNullExpressionValue(contentResolver, "resolver");
            // The id must be non-null here; a null set after a real id would reach this check and
            // throw.
            Intrinsics.checkNotNullExpressionValue(auditId, "it");
            long auditIdValue = auditId.longValue();
            Object companion = QueryLiveData.Companion;
            Uri uri = ProviderUris.AUDIT_ITEMS_URI;
            Intrinsics.checkNotNullExpressionValue(uri, "AUDIT_ITEMS_URI");
            AuditItemIdArrayLoader loader = new AuditItemIdArrayLoader(contentResolver, auditIdValue);
            return new QueryLiveData(contentResolver, uri, null, loader, 4);
         }
      };
      LiveData ids = Transformations.switchMap(source, switchFunction);
      Intrinsics.checkNotNullExpressionValue(ids, "Transformations.switchMap(this) { transform(it) }");
      this.auditItemIds = ids;
   }

   public static final ContentResolver access$getResolver$p(AuditViewModel viewModel) {
      return viewModel.resolver;
   }

   public final LiveData<long[]> getAuditItemIds() {
      return this.auditItemIds;
   }

   /**
    * Skips setValue for an unchanged id, so repeating the same id does not restart the query; for
    * 5 and then 5 again, only the first call switches.
    */
   public final void setAuditId(Long auditId) {
      if(!Intrinsics.areEqual(this._auditId.getValue(), auditId)) {
         this._auditId.setValue(auditId);
      }

   }
}
