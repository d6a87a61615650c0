package app.db.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.models.remote.RemoteInternalActionsItems;
import com.belmenix.audit.models.remote.RemoteObject;

import app.sync.SyncHelpers;
import app.sync.adapters.InternalActionSync;
import app.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class InsertInternalActionsItemTask extends AsyncTask
{

    @Override
    public Object doInBackground(Object[] os)
    {
        RemoteInternalActionsItems[] params = java.util.Arrays.copyOf(os, os.length, RemoteInternalActionsItems[].class);
        // --- grab context ---//
        Context context = NMKApplication.getInstance();
        context.getContentResolver();
        // --- grab remote internal items ---//
        RemoteObject remote = null;

        try
        {
            // --- grab first element ---//
            remote = params[0];

            // --- set current date ---//
            remote.setCreatedAt(DateUtils.now());

            // --- create list for method call ---//
            List list = new ArrayList();
            list.add(remote);

            // --- save data ---//
            List<Long> ids = InternalActionSync.insertInternalActions(list);

            // --- if data inserted successfully ---//
            if(ids != null && ids.size() > 0)
            {
                // --- grab id ---//
                Long id = ids.get(0);
                // --- set id ---//
                remote.setId(id);
                // --- enqueue sync task ---//
                SyncHelpers.enqueueInternalActionSync(context, params[0].getmActionId());
            }

            // --- if any fails ---//
            else
            {
                // --- set null ---//
                remote = null;
            }

        }
        catch(Exception ex)
        {
            // --- report ---//
            ex.printStackTrace();

            // --- all failed ---//
            remote = null;
        }

        return remote;

    }
}
