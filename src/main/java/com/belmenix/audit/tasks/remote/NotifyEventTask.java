/*
 * Reports a named event to the server on a background thread, along with an id obtained from
 * AppUtils that is also logged with the event name.
 */
package com.belmenix.audit.tasks.remote;

import android.content.Context;
import android.os.AsyncTask;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.logging.LoggingUtils;
import com.belmenix.audit.retrofit.NMKApiClientManager;
import com.belmenix.audit.retrofit.clients.notify.NotifyEventClient;
import app.util.AppUtils;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class NotifyEventTask extends AsyncTask<Void, Void, Void> {

    /**
     * Must be non-null: equals is called on it, and only RetrofitError is caught.
     */
    String mEvent;

    public NotifyEventTask(String event) {
        mEvent = event;
    }

    @Override
    protected Void doInBackground(Void... params) {

        Context ctx = NMKApplication.getContext();

        NotifyEventClient client = NMKApiClientManager.INSTANCE
            .getClient(ctx, NotifyEventClient.class);

        try {

            // Get the unique id

            String uniqueId = AppUtils
                .getUniqueID(ctx, mEvent.equals("sync_all_start"));

            LoggingUtils.updateLog(mEvent, "UUID : " + uniqueId,
                NotifyEventTask.class.getCanonicalName());

            client.notifyEvent(mEvent, uniqueId);

        } catch (RetrofitError e) {

            // A network or HTTP failure is printed and dropped. The task always returns null, so
            // callers get no signal of success.
            e.printStackTrace();

            Response response = e.getResponse();

            if (response != null) {
                response.getStatus();
            }
        }
        return null;

    }

}
