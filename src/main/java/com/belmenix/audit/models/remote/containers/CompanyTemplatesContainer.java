/*
 * Read-only wrapper for the template list under the JSON key "company_templates". It is filled
 * only by reflection and is null when the key is absent.
 */
package com.belmenix.audit.models.remote.containers;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.belmenix.audit.models.remote.RemoteTemplate;

import java.util.List;

public class CompanyTemplatesContainer{

    @Expose
    @SerializedName("company_templates")
    private List<RemoteTemplate> mCompanyTemplates;

    public List<RemoteTemplate> getCompanyTemplates() {
        return mCompanyTemplates;
    }

}
