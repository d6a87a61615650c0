/*
 * Lists the facilities of one company, or of no company when the id is null, leaving out deleted
 * rows and rows with a zero auth value, sorted by facility name. Rows become RemoteFacility
 * objects, and the cursor is closed on success and failure alike.
 */
package app.audit.query;

import kotlin.io.CloseableKt;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import app.database.tables.FacilityTable;

import com.belmenix.audit.models.remote.RemoteFacility;
import com.belmenix.audit.providers.NMKContentProvider.ProviderUris;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class FacilityListLoader extends Lambda implements Function1 {
   public final Long companyId;
   public final ContentResolver contentResolver;

   public FacilityListLoader(ContentResolver contentResolver, Long companyId) {
      super(1);
      this.contentResolver = contentResolver;
      this.companyId = companyId;
   }

   public Object invoke(Object argument) {
      return this.invoke((ContentResolver)argument);
   }

   public final List<RemoteFacility> invoke(ContentResolver it) {
      Intrinsics.checkNotNullParameter(it, "it");
      ContentResolver resolver = this.contentResolver;
      Long company = this.companyId;
      Uri uri = ProviderUris.FACILITIES_URI;
      String[] columns = FacilityTable.ALL_COLUMNS;
      Cursor cursor;
      // Two selections are needed because an SQL comparison with = NULL never matches; a null
      // company id switches to IS NULL with no arguments, while id 7 binds the argument "7".
      if(company != null) {
         cursor = resolver.query(uri, columns, "facility_companyId = ? AND facility_isDeleted = 0 AND facility_auth <> 0", new String[]{company.toString()}, "facility_name");
      } else {
         cursor = resolver.query(uri, columns, "facility_companyId IS NULL AND facility_isDeleted = 0 AND facility_auth <> 0", null, "facility_name");
      }

      List facilities;
      if(cursor != null) {
         try {
            // Pre-sized from getCount, but the loop ends on moveToNext rather than on the count.
            ArrayList list = new ArrayList(cursor.getCount());

            while(cursor.moveToNext()) {
               RemoteFacility facility = new RemoteFacility(cursor);
               list.add(facility);
            }

            facilities = list;
         } catch (Throwable error) {
            // Closes the cursor, keeping any close failure as a suppressed exception, before the
            // original error is rethrown.
            CloseableKt.closeFinally(cursor, error);
            throw error;
         }

         CloseableKt.closeFinally(cursor, null);
      } else {
         // Returns Kotlin's shared immutable empty list when the provider returns no cursor, so
         // the result must not be modified.
         facilities = EmptyList.INSTANCE;
      }

      return facilities;
   }
}
