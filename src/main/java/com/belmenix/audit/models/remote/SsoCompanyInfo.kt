/*
 * Gson models for the sso_login_info object returned for a company.
 */
package com.belmenix.audit.models.remote

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class SsoCompanyInfo(
        @Expose @SerializedName("sso_login_info") val ssoLoginInfo: SsoLoginInfo
)
