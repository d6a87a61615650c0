/*
 * Calls the sign-in task and the retrofit clients against the stub server that the base class
 * resets before each test. The tests check both the answers and what they leave behind in the
 * local database, the session and the started screens. They cover a right and a wrong password, an
 * expired trial, reading a facility list longer than one page, and a refused token that ends the
 * session.
 */
package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;

import com.belmenix.audit.AppTest;
import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.activities.AlertDialogActivity;
import com.belmenix.audit.models.remote.RemoteFacility;
import com.belmenix.audit.models.remote.RemoteUser;
import com.belmenix.audit.models.remote.containers.FacilityContainer;
import com.belmenix.audit.providers.NMKContentProvider.ProviderUris;
import com.belmenix.audit.retrofit.clients.facilities.CreateFacilityClient;
import com.belmenix.audit.retrofit.clients.facilities.GetFacilitiesClient;
import com.belmenix.audit.services.SyncFacilitiesService;

import org.junit.Test;

import app.session.UserSession;
import app.sync.remote.SignInTask;
import retrofit.RetrofitError;
import stub.server.StubServer;

/** The app's REST layer (ApiClient and the retrofit clients) against the server stand-in. */
public class ServerApiTest extends AppTest {

    @Test
    public void signInTakesTheRightPasswordAndReportsTheServersErrorForAWrongOne() {
        SignInTask task = new SignInTask();
        // doInBackground is called directly, so the request runs on the test thread and its answer
        // is checked without the main looper.
        RemoteUser user = task.doInBackground(new RemoteUser(EMAIL, PASSWORD));
        assertNotNull(user.getAuthToken());
        assertEquals(EMAIL, user.getEmail());
        assertTrue(user.getCompany().getTrialDaysLeft() > 0);

        SignInTask wrong = new SignInTask();
        // A wrong password yields no user but keeps the server's error, and it is not taken for an
        // expired account.
        assertNull(wrong.doInBackground(new RemoteUser(EMAIL, "not-the-password")));
        assertNotNull(wrong.getError());
        assertFalse(wrong.isAccountExpired());
    }

    @Test
    public void anExpiredTrialCannotSignIn() {
        long companyId = signIn().getCompany().getCompanyId();
        // 400 days back is 400L * 24 * 3600 * 1000 = 34,560,000,000 ms, more than an int holds,
        // hence the long literal. The first sign-in had trial days left, so the older creation
        // date alone makes the account expire.
        StubServer.get().setCompanyCreatedAt(companyId, System.currentTimeMillis() - 400L * 24 * 3600 * 1000);

        SignInTask task = new SignInTask();
        assertNull(task.doInBackground(new RemoteUser(EMAIL, PASSWORD)));
        assertTrue(task.isAccountExpired());
    }

    @Test
    public void createdFacilitiesComeBackThroughThePagedList() {
        signIn();
        CreateFacilityClient client = ApiClient.INSTANCE.createService(CreateFacilityClient.class);
        // The last one, Plant 51, is the one checked below; it reaches the database only if the
        // sync reads the whole paged list.
        for (int i = 1; i <= 51; i++) {
            RemoteFacility facility = new RemoteFacility();
            facility.setName("Plant " + i);
            assertNotNull(client.createFacility(new FacilityContainer(facility)).getFacility().getFacilityId());
        }

        SyncFacilitiesService.syncFacilities(NMKApplication.getAppContext(), null);

        try (Cursor cursor = NMKApplication.getResolver().query(ProviderUris.FACILITIES_URI,
                new String[]{"facility_name"}, "facility_name=?", new String[]{"Plant 51"}, null)) {
            // Exactly one row, so a page stored twice would show here as two.
            assertEquals(1, cursor.getCount());
        }
        try (Cursor cursor = NMKApplication.getResolver().query(ProviderUris.FACILITIES_URI,
                null, null, null, null)) {
            assertEquals(52, cursor.getCount()); // and the seeded one
        }
    }

    @Test
    public void aRefusedTokenSignsTheUserOutAndTellsWhy() {
        RemoteUser user = signIn();
        // signIn put this same object in the session, so the next request carries a token the
        // server refuses.
        user.setAuthToken("revoked");

        RetrofitError error = assertThrows(RetrofitError.class, () ->
                ApiClient.INSTANCE.createService(GetFacilitiesClient.class).getFacilities(1, 50));
        // The caller still gets the failure, with the 401 status kept on the error.
        assertEquals(401, error.getResponse().getStatus());

        // The sign-out is posted to the main thread, so the looper runs until the session holds no
        // user.
        idleUntil(() -> UserSession.INSTANCE.getUser() == null);
        // The saved user is removed from the secure preferences as well.
        assertNull(NMKApplication.getSecurePreferences().getString("user", null));
        // The screen that tells the user why is started on the application.
        Intent alert = shadowOf(NMKApplication.getInstance()).getNextStartedActivity();
        assertEquals(AlertDialogActivity.class.getName(), alert.getComponent().getClassName());
    }
}
