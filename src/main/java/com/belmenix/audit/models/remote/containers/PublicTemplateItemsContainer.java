/*
 * Holds one template parsed from the public_template JSON key; with no setter or constructor
 * argument, it stays null unless a response containing that key is parsed.
 */
package com.belmenix.audit.models.remote.containers;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.belmenix.audit.models.remote.RemoteTemplate;

public class PublicTemplateItemsContainer {

    @SerializedName("public_template")
    @Expose
    private RemoteTemplate mPublicTemplate;

    public RemoteTemplate getPublicTemplate() {
        return mPublicTemplate;
    }
}
