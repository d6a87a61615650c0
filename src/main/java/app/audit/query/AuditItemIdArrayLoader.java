/*
 * Fetches the ids of one audit's items that are not deleted and have a non-zero auth value, and
 * returns them as a primitive long array. The audit id is fixed at construction, and the stored
 * resolver, not the invoke argument, runs the query.
 */
package app.audit.query;

import kotlin.io.CloseableKt;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.belmenix.audit.providers.NMKContentProvider.ProviderUris;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class AuditItemIdArrayLoader extends Lambda implements Function1 {
   public final long auditId;
   public final ContentResolver contentResolver;

   public AuditItemIdArrayLoader(ContentResolver contentResolver, long auditId) {
      super(1);
      this.contentResolver = contentResolver;
      this.auditId = auditId;
   }

   public Object invoke(Object argument) {
      return this.invoke((ContentResolver)argument);
   }

   public final long[] invoke(ContentResolver it) {
      Intrinsics.checkNotNullParameter(it, "it");
      ContentResolver resolver = this.contentResolver;
      long audit = this.auditId;
      Uri uri = ProviderUris.AUDIT_ITEMS_URI;
      String[] projection = new String[]{"auditItem__id"};
      String selection = "auditItem_localAuditId = ? AND auditItem_isDeleted = 0 AND auditItem_auth <> 0";
      String[] selectionArgs = new String[]{String.valueOf(audit)};
      Cursor cursor = resolver.query(uri, projection, selection, selectionArgs, null);
      // Stays null when the provider returns no cursor, so callers get null in that case but an
      // empty array when no rows match.
      long[] ids = null;
      if(cursor != null) {
         try {
            int count = cursor.getCount();
            ids = new long[count];

            // The array is sized from getCount, so the loop steps exactly that many rows; with 3
            // matching rows it fills ids[0] to ids[2] from column 0, the only projected column.
            for(int index = 0; index < count; ++index) {
               cursor.moveToNext();
               ids[index] = cursor.getLong(0);
            }
         } catch (Throwable error) {
            CloseableKt.closeFinally(cursor, error);
            throw error;
         }

         // Reached only on success; the catch path has already closed the cursor before
         // rethrowing.
         CloseableKt.closeFinally(cursor, null);
      }

      return ids;
   }
}
