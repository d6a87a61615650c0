/*
 * Read-only wrapper for one template under the JSON key "company_template". The field is set only
 * by reflection and is null if the key is missing.
 */
package com.belmenix.audit.models.remote.containers;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.belmenix.audit.models.remote.RemoteTemplate;

public class CompanyTemplateItemsContainer {

    @Expose
    @SerializedName("company_template")
    private RemoteTemplate mCompanyTemplate;

    public RemoteTemplate getCompanyTemplate() {
        return mCompanyTemplate;
    }

}
