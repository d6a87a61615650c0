/*
 * Keeps string lists for four JSON keys (country, email, password and phone). Getters read them,
 * and setters replace them after parsing by storing the given list as-is.
 */
package com.belmenix.audit.models.remote.errors;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RemoteUserError {


    /**
     * Null when the JSON omits the key or a setter was handed null.
     */
    @Expose
    @SerializedName("country")
    private List<String> mCountryErrors;


    @Expose
    @SerializedName("email")
    private List<String> mEmailErrors;

    @Expose
    @SerializedName("password")
    private List<String> mPasswordErrors;

    @Expose
    @SerializedName("phone")
    private List<String> mPhoneErrors;

    /*Get methods*/

    public List<String> getCountryErrors() {

        return mCountryErrors;
    }

    public List<String> getEmailErrors() {

        return mEmailErrors;
    }

    public List<String> getPasswordErrors() {

        return mPasswordErrors;
    }

    public List<String> getPhoneErrors() {

        return mPhoneErrors;
    }

    /**
     * Set methods
     */

    public void setCountryErrors(List<String> countryErrors) {
        // Stores the caller's list reference directly, so later changes to that list show through
        // getCountryErrors; the other three setters behave the same way.
        mCountryErrors = countryErrors;
    }

    public void setEmailErrors(List<String> emailErrors) {
        mEmailErrors = emailErrors;
    }

    public void setPasswordErrors(List<String> passwordErrors) {
        mPasswordErrors = passwordErrors;
    }

    public void setPhoneErrors(List<String> phoneErrors) {
        mPhoneErrors = phoneErrors;
    }
}
