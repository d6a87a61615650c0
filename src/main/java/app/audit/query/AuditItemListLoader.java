/*
 * Loads the items of one audit whose auth value is non-zero as RemoteAuditItem objects, ordered by
 * item id. Each cursor row becomes one model object; a missing cursor gives an empty list, and the
 * cursor is closed on both success and failure.
 */
package app.audit.query;

import kotlin.io.CloseableKt;
import android.content.ContentResolver;
import android.database.Cursor;

import app.database.tables.AuditItemTable;

import com.belmenix.audit.models.remote.RemoteAuditItem;
import com.belmenix.audit.providers.NMKContentProvider.ProviderUris;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class AuditItemListLoader extends Lambda implements Function1 {
   /**
    * Nullable audit id; a null value is passed on as a null selection argument rather than
    * switching the query to an IS NULL clause.
    */
   public final Long auditId;
   public final ContentResolver contentResolver;

   public AuditItemListLoader(ContentResolver contentResolver, Long auditId) {
      super(1);
      this.contentResolver = contentResolver;
      this.auditId = auditId;
   }

   public Object invoke(Object argument) {
      return this.invoke((ContentResolver)argument);
   }

   public final List<RemoteAuditItem> invoke(ContentResolver it) {
      Intrinsics.checkNotNullParameter(it, "it");
      ContentResolver resolver = this.contentResolver;
      Long audit = this.auditId;
      String auditIdArgument;
      if(audit != null) {
         auditIdArgument = audit.toString();
      } else {
         auditIdArgument = null;
      }

      Cursor cursor = resolver.query(ProviderUris.AUDIT_ITEMS_URI, AuditItemTable.ALL_COLUMNS, "auditItem_localAuditId = ? AND auditItem_auth <> 0", new String[]{auditIdArgument}, "auditItem__id");
      List items;
      if(cursor != null) {
         try {
            // Pre-sizing with getCount avoids regrowth, but the loop still stops on moveToNext
            // rather than on the count.
            ArrayList list = new ArrayList(cursor.getCount());

            while(cursor.moveToNext()) {
               list.add(new RemoteAuditItem(cursor));
            }

            items = list;
         } catch (Throwable error) {
            // Closes the cursor, keeping any close failure as a suppressed exception of the
            // original one, then rethrows the original.
            CloseableKt.closeFinally(cursor, error);
            throw error;
         }

         CloseableKt.closeFinally(cursor, null);
      } else {
         // Kotlin's shared immutable empty list, so callers must not try to add to the result.
         items = EmptyList.INSTANCE;
      }

      return items;
   }
}
