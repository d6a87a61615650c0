/*
 * Wraps a user under the user JSON key and exposes two error forms from a response: a plain string
 * under error and a structured RemoteUserError under errors. The constructor sets only the user,
 * and neither error field has a setter.
 */
package com.belmenix.audit.models.remote.containers;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.belmenix.audit.models.remote.RemoteUser;
import com.belmenix.audit.models.remote.errors.RemoteUserError;

public class UserContainer {
    @SerializedName("user")
    @Expose
    private final RemoteUser mUser;

    @SerializedName("error")
    @Expose
    private String mError;

    @SerializedName("errors")
    @Expose
    private RemoteUserError mUserError;

    public UserContainer(RemoteUser pUser) {
        mUser = pUser;
    }

    public String getError() {
        return mError;
    }

    public RemoteUser getUser() {
        return mUser;
    }

    public RemoteUserError getUserError() {
        return mUserError;
    }
}
