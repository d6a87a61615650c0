/*
 * Background IntentService that fetches one page of internal actions and rebroadcasts the list as
 * a JSON string. The intent action chooses between completed actions and actions still to
 * complete. Each branch calls GetInternalActions synchronously on the worker thread and parses the
 * Response with ContainerParser into an InternalActionsContainer. It then serialises the list with
 * Gson and sends a broadcast whose action matches the request. Receivers register for
 * Internal_Actions_Completed or Internal_Actions_To_Complete and read the matching extra.
 */
package com.belmenix.audit.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.belmenix.audit.models.remote.containers.InternalActionsContainer;
import com.belmenix.audit.retrofit.clients.internalactions.GetInternalActions;

import app.network.ApiClient;
import app.util.ContainerParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Service InternalActionsService with the list of InternalActions with request to fetch.
 */

public class InternalActionsService extends IntentService {
    /**
     * Passed to the superclass, where IntentService uses it to name its worker thread.
     */
    private static final String TAG = InternalActionsService.class.getSimpleName();

    public InternalActionsService() {
        super(TAG);
        // With redelivery off, an intent that is in progress when the process is killed is dropped
        // rather than restarted.
        setIntentRedelivery(false);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        if (intent != null) {

            final String action = intent.getAction();

            // A missing page extra defaults to 1, and an explicit 0 is also mapped to 1, so a
            // request for page 0 fetches page 1.
            Integer pageNumber = intent.getIntExtra("page", 1);
            if (pageNumber == 0) {
                pageNumber = 1;
            }

            // The intent must carry an action; the comparison ignores case.
            if (action.equalsIgnoreCase("Internal_Actions_Completed")) {

                Context ctx = getApplicationContext();

                // completed=1 asks the server for finished actions.
                final Integer completed = 1;
                GetInternalActions api =  ApiClient.INSTANCE.createService(GetInternalActions.class);

                InternalActionsContainer internalActionsContainer = ContainerParser.parse(api.internalActionsList(pageNumber, completed),InternalActionsContainer.class);

                List internalActionsList = new ArrayList<>();
                internalActionsList.addAll(internalActionsContainer.getInternalActions());

                Gson gson = new Gson();
                // The whole page becomes one JSON string because the broadcast carries it as a
                // single String extra.
                String jsoninternalActions = gson.toJson(internalActionsList);

                // The broadcast reuses the request action string with this exact capitalisation,
                // so receivers must register for that text.
                Intent internalActionsInent = new Intent("Internal_Actions_Completed");
                internalActionsInent.putExtra("internalActionsCompleted",
                        jsoninternalActions);
                ctx.sendBroadcast(internalActionsInent);
            }

            // This is a separate if rather than else-if, but the two action strings differ, so at
            // most one branch runs.
            if (action.equalsIgnoreCase("Internal_Actions_To_Complete")) {

                Context ctx = getApplicationContext();

                // completed=0 asks the server for actions that are still open.
                final Integer completed = 0;
                GetInternalActions api  = ApiClient.INSTANCE.createService(GetInternalActions.class);

                InternalActionsContainer internalActionsContainer = ContainerParser.parse(api.internalActionsList(pageNumber, completed), InternalActionsContainer.class);

                List internalActionsList = new ArrayList<>();
                internalActionsList.addAll(internalActionsContainer.getInternalActions());

                Gson gson = new Gson();
                String jsoninternalActions = gson.toJson(internalActionsList);

                Intent internalActionsInent = new Intent("Internal_Actions_To_Complete");
                // The result goes under internalActionsToComplete, a different key from the
                // completed branch.
                internalActionsInent.putExtra("internalActionsToComplete",
                        jsoninternalActions);
                ctx.sendBroadcast(internalActionsInent);
            }
        }
    }
}
