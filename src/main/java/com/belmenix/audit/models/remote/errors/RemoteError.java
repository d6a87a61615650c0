/*
 * Carries one string read from the JSON key "error"; getError returns null when that key is
 * absent.
 */
package com.belmenix.audit.models.remote.errors;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RemoteError {

    @Expose
    @SerializedName("error")
    private String mError;

    /*get methods*/

    public String getError() {
        return mError;
    }
}
