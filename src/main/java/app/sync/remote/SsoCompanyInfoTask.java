/*
 * Looks up a company's SSO login details on a background thread, using the string passed to
 * execute. It returns the info only when the reply holds a non-empty init url. Otherwise it
 * returns null and sets a reason that getError reports.
 */
package app.sync.remote;

import android.os.AsyncTask;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.models.remote.SsoCompanyInfo;
import com.belmenix.audit.retrofit.clients.sso.GetSsoCompanyInfoClient;

import app.network.ApiClient;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class SsoCompanyInfoTask extends AsyncTask<String,
        Void, SsoCompanyInfo> {

    /**
     * The reasons a lookup returned null.
     */
    public static enum SsoLookupError {
        NO_SUCH_SUBDOMAIN, OTHER;
    }

    private SsoLookupError error;

    @Override
    public SsoCompanyInfo doInBackground(String... params) {
        NMKApplication.getAppContext();
        GetSsoCompanyInfoClient getSsoCompanyInfoClient = ApiClient.INSTANCE.createService(GetSsoCompanyInfoClient.class);

        SsoCompanyInfo info = null;
        try {
            info = getSsoCompanyInfoClient.getSsoCompanyInfo(params[0]);
            // A response with an empty init url is treated as an error
            String url = info.getSsoLoginInfo().getInitUrl();
            if (url.isEmpty()) {
                info = null;
                error = SsoLookupError.OTHER;
            }
        } catch (RetrofitError retrofitError) {
            retrofitError.printStackTrace();
            Response response = retrofitError.getResponse();

            // A 404 maps to NO_SUCH_SUBDOMAIN; any other status, or a missing response, maps to
            // OTHER.
            if (response != null && response.getStatus() == 404) {
                error = SsoLookupError.NO_SUCH_SUBDOMAIN;
            } else {
                error = SsoLookupError.OTHER;
            }
        }

        return info;
    }

    public SsoLookupError getError() {
        return error;
    }
}
