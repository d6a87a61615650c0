/*
 * Holds the templates listed under the public_templates JSON key; the getter returns null when a
 * parsed response lacks that key.
 */
package com.belmenix.audit.models.remote.containers;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.belmenix.audit.models.remote.RemoteTemplate;

import java.util.List;

public class PublicTemplatesContainer {
    @SerializedName("public_templates")
    @Expose
    private List<RemoteTemplate> mPublicTemplates;

    public List<RemoteTemplate> getPublicTemplates() {
        return mPublicTemplates;
    }
}
