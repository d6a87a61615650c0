/*
 * Builds an MSAL configuration from the intent extras, writes it to a JSON file in the cache
 * directory and creates a single-account client from it. Creation is asynchronous. onCreated
 * stores the client and asks it for the current account through SsoAccountListener, while onError
 * shows a toast and closes the screen. The companion's static accessors let other classes read the
 * client and store the account on a given activity.
 */
package com.belmenix.audit.activities

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.core.listeners.SsoAccountListener
import com.belmenix.audit.R
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.microsoft.identity.client.IAccount
import com.microsoft.identity.client.IPublicClientApplication
import com.microsoft.identity.client.ISingleAccountPublicClientApplication
import com.microsoft.identity.client.PublicClientApplication
import com.microsoft.identity.client.exception.MsalException
import java.io.File

/**
 * Signs the user in at the company's identity provider through MSAL and returns the token
 * (extra `com.belmenix.audit.sso_auth_token`) to the caller.
 */
class SsoLoginActivity : AppCompatActivity() {

    /**
     * Stays null until MSAL reports that the client has been created.
     */
    private var singleAccountApp: ISingleAccountPublicClientApplication? = null

    private var account: IAccount? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val authority = JsonObject()
        // There is one authority entry, and its URL comes from EXTRA_INIT_URL; a missing extra
        // becomes a JSON null.
        authority.addProperty("authority_url", intent.getStringExtra(EXTRA_INIT_URL))
        val authorities = JsonArray()
        authorities.add(authority)
        val config = JsonObject()
        // The package name serves as the client id.
        config.addProperty("client_id", packageName)
        config.addProperty("redirect_uri", intent.getStringExtra(EXTRA_CALLBACK_URL))
        config.add("authorities", authorities)
        val configFile = File(cacheDir, "msal_config.json")
        // MSAL reads its settings from a file, so the config is written out first, and each start
        // overwrites the previous file.
        configFile.writeText(config.toString())
        PublicClientApplication.createSingleAccountPublicClientApplication(this, configFile,
                object : IPublicClientApplication.ISingleAccountApplicationCreatedListener {
                    override fun onCreated(application: ISingleAccountPublicClientApplication) {
                        singleAccountApp = application
                        application.getCurrentAccount(SsoAccountListener(this@SsoLoginActivity))
                    }

                    override fun onError(exception: MsalException) {
                        Toast.makeText(this@SsoLoginActivity, R.string.err_something_went_wrong_please_contact_admin,
                                Toast.LENGTH_SHORT).show()
                        finish()
                    }
                })
    }

    companion object {
        const val EXTRA_INIT_URL = "com.belmenix.audit.sso_init_url"
        const val EXTRA_CALLBACK_URL = "com.belmenix.audit.sso_callback_url"

        /**
         * JvmStatic lets Java call these as plain static methods on SsoLoginActivity.
         */
        @JvmStatic
        fun getSingleAccountApp(activity: SsoLoginActivity): ISingleAccountPublicClientApplication? =
                activity.singleAccountApp

        @JvmStatic
        fun setAccount(activity: SsoLoginActivity, account: IAccount?) {
            activity.account = account
        }
    }
}
