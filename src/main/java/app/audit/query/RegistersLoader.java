/*
 * Loads every register from the content provider as a list of models sorted by register name. The
 * list is empty when there is no cursor or no rows.
 */
package app.audit.query;

import android.content.ContentResolver;
import android.database.Cursor;

import com.belmenix.audit.models.remote.RemoteRegister;
import com.belmenix.audit.providers.NMKContentProvider;

import app.database.tables.RegisterTable;

import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import java.util.ArrayList;
import java.util.List;

public final class RegistersLoader extends Lambda implements Function1 {
    public final ContentResolver $resolver;

    @Override
    public Object invoke(Object it) {
        // With a null selection the query covers all rows; the provider applies the register_name
        // ordering.
        Cursor cursor = this.$resolver.query(NMKContentProvider.ProviderUris.REGISTERS_URI, RegisterTable.ALL_COLUMNS, null, null, "register_name");
        List registers;
        if (cursor != null) {
            Throwable failure = null;

            try {
                // The list is pre-sized to the row count; the same reference is returned after the
                // loop fills it.
                ArrayList list = new ArrayList(cursor.getCount());
                registers = list;

                while(cursor.moveToNext()) {
                    RemoteRegister register = new RemoteRegister(cursor);
                    list.add(register);
                }
            } catch (Throwable e) {
                failure = e;
                throw e;
            } finally {
                // Closes the cursor whether the loop completes or throws, and attaches any close
                // failure to the exception already in flight.
                CloseableKt.closeFinally(cursor, failure);
            }
        } else {
            // A null cursor gives an empty list rather than null, so callers can always iterate
            // the result.
            registers = CollectionsKt.emptyList();
        }

        return registers;
    }

    public RegistersLoader(ContentResolver resolver) {
        super(1);
        this.$resolver = resolver;
    }
}
