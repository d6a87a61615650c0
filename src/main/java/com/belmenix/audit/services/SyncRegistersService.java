/*
 * Reconciles the local register rows with the server's list when the user's company supports the
 * legislation module. syncRegisters fetches all registers in one request with no paging. It passes
 * them to SyncIdentifiers.syncRecords, which matches them to local rows by register_registerId.
 * onHandleIntent runs this for ACTION_SYNC intents and broadcasts a completed action on success.
 */
package com.belmenix.audit.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.belmenix.audit.models.remote.RemoteRegister;
import com.belmenix.audit.providers.NMKContentProvider;
import com.belmenix.audit.retrofit.clients.registers.GetRegistersClient;

import app.database.tables.RegisterTable;
import app.network.ApiClient;
import app.session.UserSession;
import app.sync.adapters.RegisterSync;
import app.util.SyncIdentifiers;

import java.util.ArrayList;
import java.util.List;

public class SyncRegistersService extends IntentService
{
    private static final String TAG = SyncRegistersService.class.getSimpleName();

    /**
     * A constructor is required, and must call the super constructor with a name for the worker
     * thread.
     */
    public SyncRegistersService()
    {
        super(TAG);

        setIntentRedelivery(false);
    }

    /**
     * Retrieves and updates the registers or categories data from the server.
     */
    public static void syncRegisters(Context context)
            throws Exception
    {
        // When the module is unsupported the method returns without error, so onHandleIntent still
        // broadcasts the completed action.
        if (!UserSession.INSTANCE.getUser().getCompany().supportsLegislationModule())
        {
            return;
        }

        GetRegistersClient restService =
                ApiClient.INSTANCE.createService(GetRegistersClient.class);

        List<RemoteRegister> registers = new ArrayList<RemoteRegister>();
        registers.addAll(restService.getRegisters().getRegisters());

        try (Cursor cursor = context.getContentResolver().query(NMKContentProvider.ProviderUris.REGISTERS_URI,
                RegisterTable.ALL_COLUMNS, null, null, null))
        {
            // Registers are matched on the single column register_registerId, and null is passed
            // where the other sync services pass a defaults object.
            SyncIdentifiers.syncRecords(context, registers, cursor, new String[] { "register_registerId" },
                    "register_syncStatus", new RegisterSync(context), null);
        }
    }

    @Override
    public void onHandleIntent(Intent intent)
    {
        String action = intent.getAction();

        if (Intent.ACTION_SYNC.equals(action))
        {
            try
            {
                syncRegisters(getApplicationContext());

                Intent intComplete = new Intent("com.belmenix.audit.services.FETCH_REGISTERS_COMPLETED");
                sendBroadcast(intComplete);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }
}
