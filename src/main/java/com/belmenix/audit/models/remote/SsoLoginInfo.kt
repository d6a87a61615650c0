/*
 * Gson model for SSO login URLs; a field missing from the JSON defaults to an empty string.
 */
package com.belmenix.audit.models.remote

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class SsoLoginInfo(
        @Expose @SerializedName("init_url") val initUrl: String = "",
        @Expose @SerializedName("callback_url") val callbackUrl: String = ""
)
