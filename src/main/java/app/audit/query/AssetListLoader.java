/*
 * Loads every row behind the assets provider URI into a list of RemoteAsset objects, one per
 * cursor row, and can be used as a one-argument function. The query asks for asset and facility
 * columns together, so each row handed to the RemoteAsset constructor carries both sets of
 * columns.
 */
package app.audit.query;

import kotlin.io.CloseableKt;
import android.content.ContentResolver;
import android.database.Cursor;

import app.database.tables.AssetsTable;
import app.database.tables.FacilityTable;
import app.util.ArrayUtils;

import com.belmenix.audit.models.remote.RemoteAsset;
import com.belmenix.audit.providers.NMKContentProvider.ProviderUris;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class AssetListLoader extends Lambda implements Function1 {
   public final ContentResolver contentResolver;

   /**
    * super(1) declares a function arity of one; the resolver stored here is the one that runs the
    * query, while the resolver passed to invoke is only null-checked.
    */
   public AssetListLoader(ContentResolver contentResolver) {
      super(1);
      this.contentResolver = contentResolver;
   }

   public Object invoke(Object argument) {
      return invoke((ContentResolver)argument);
   }

   public final List<RemoteAsset> invoke(ContentResolver it) {
      Intrinsics.checkNotNullParameter(it, "it");
      ContentResolver resolver = this.contentResolver;
      // Asset columns come first, then facility columns; no selection or sort order is given, so
      // every row of the URI is returned in provider order.
      String[] columns = ArrayUtils.concatArrays(new String[][]{AssetsTable.ALL_COLUMNS, FacilityTable.ALL_COLUMNS});
      Cursor cursor = resolver.query(ProviderUris.ASSETS_URI, columns, null, null, null);
      List assets;
      if(cursor != null) {
         try {
            ArrayList list = new ArrayList(cursor.getCount());

            while(cursor.moveToNext()) {
               RemoteAsset asset = new RemoteAsset(cursor);
               list.add(asset);
            }

            assets = list;
         } catch (Throwable error) {
            // closeFinally closes the cursor and attaches any close failure to the original error
            // as suppressed, so the first failure is the one rethrown.
            CloseableKt.closeFinally(cursor, error);
            throw error;
         }

         CloseableKt.closeFinally(cursor, null);
      } else {
         // A missing cursor gives Kotlin's shared immutable empty list rather than null, so
         // callers must not add to the result.
         assets = EmptyList.INSTANCE;
      }

      return assets;
   }
}
