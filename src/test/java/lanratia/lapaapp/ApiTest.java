/*
 * Runs the API client against a local test backend under Robolectric; each test starts the server
 * and a fresh Api, and stop tears them down. The main test walks one scenario in order: register,
 * confirm, log in, add and name a lapa, share it, accept the share, report a scan and a battery
 * level, then read as the second user. Each step needs state from the earlier ones. Replies arrive
 * asynchronously, so await and call idle the looper until a listener has heard back.
 */
package lanratia.lapaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static lanratia.lapaapp.TestApp.call;

import android.app.Application;

import lanratia.lapaapp.SDK.ApiSDK.Api;
import lanratia.lapaapp.backend.BackendServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The API client (the member paths the screens call) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApiTest {
    private BackendServer server;
    private Api api;

    @Before
    public void startServerAndApi() throws Exception {
        server = TestApp.startBackend();
        api = Api.initialize(RuntimeEnvironment.getApplication(), false);
    }

    @After
    public void stop() {
        TestApp.stop();
    }

    @Test
    public void handshakeThenAccountsLapasSharesLocationsAndBattery() throws Exception {
        // Both start without a token: the first gets the handshake, the other waits on the latch.
        Reply first = new Reply(), second = new Reply();
        api.store.userAgent.register("Ana", "ana@example.org", "secret1", first);
        api.store.userAgent.register("Bob", "bob@example.org", "secret2", second);
        await(first);
        await(second);
        assertNotEquals("", Api.token);
        // Element 0 of a register reply is the new user's id; the login below checks that the
        // first user's id matches it.
        int ana = first.value.getInt(0), bob = second.value.getInt(0);
        // Before confirmation, element 2 of the login reply is 0; after both addresses are
        // confirmed, parseUser sees emailConfirmed as true.
        assertEquals(0, call(l -> api.store.userAgent.login("Ana", "secret1", "1.0", l)).getInt(2));
        server.confirm("ana@example.org");
        server.confirm("bob@example.org");
        User user = User.parseUser(call(l -> api.store.userAgent.login("Ana", "secret1", "1.0", l)));
        assertEquals(ana, user.userId);
        assertEquals("ana@example.org", user.email);
        assertTrue(user.emailConfirmed);

        // Element 0 of the addLapa reply is the new lapa id, which the updateLapa reply must echo
        // back.
        int lapaId = call(l -> api.api.userAgent.addLapa("LAPA-0001", l)).getInt(0);
        assertEquals(lapaId, call(l -> api.lapas.client.updateLapa(lapaId, "Keys", "blue ring", "keys", 0, false, l)).getInt(0));
        // The owner's lapa list must return the lapa with its key, its new name and isMine set.
        LapaItem lapa = LapaItem.fromJson(call(l -> api.myLapasStore.myLapasApi.fetchMyLapas(ana, l)).getJSONObject(0));
        assertEquals("LAPA-0001", lapa.key);
        assertEquals("Keys", lapa.name);
        assertTrue(lapa.isMine);

        // For a sharing invitation sent by email, element 2 of the reply is 0.
        assertEquals(0, call(l -> api.services.socialApi.shareByEmail(lapaId, "bob@example.org", l)).getInt(2));
        // The second user logs in with the email address rather than the name.
        call(l -> api.store.userAgent.login("bob@example.org", "secret2", "1.0", l));
        // The invitation names the first user as owner; accepting it returns 1 in element 1.
        assertEquals("Ana", LapaItem.fromJson(call(l -> api.sharingStore.service.getSharingInvitations(bob, l)).getJSONObject(0)).ownerName);
        assertEquals(1, call(l -> api.sharingStore.service.answerSharingInvitation(bob, lapaId, true, l)).getInt(1));

        // The first user's scan at 41.15, -8.61 is what the second user's fetch must return.
        call(l -> api.scanStore.scans.insertScans(new String[]{"LAPA-0001", "41.15", "-8.61", "12.0", "30", ""}, l));
        call(l -> api.devices.battery.update("LAPA-0001", 20, l));
        // With AppState.userId set to the second user, the scan fetch and the lapa list are read
        // for that user.
        AppState.userId = bob;
        JSONArray sighting = call(l -> api.store.scans.fetch(AppState.scanUrl, l)).getJSONArray(0);
        assertEquals("LAPA-0001", sighting.getString(0));
        assertEquals(41.15, sighting.getDouble(1), 1e-9);
        lapa = LapaItem.fromJson(call(l -> api.lapaStore.lapaClient.getMyLapas(l)).getJSONObject(0));
        // The second user sees the lapa as shared, and the battery level of 20 sent above shows as
        // low.
        assertTrue(lapa.isShared && lapa.lowBattery);
    }

    @Test
    public void requestWithUnknownTokenIsRefused() throws Exception {
        // An unknown token must be refused; the error text ends with HTTP status 403.
        Api.token = "not-a-token";
        Reply reply = new Reply();
        api.store.userAgent.requestPasswordReset("ana@example.org", reply);
        await(reply);
        assertTrue(reply.error, reply.error.endsWith("HTTP 403"));
    }

    /**
     * Keeps whichever callback arrives, so await can stop on either success or failure.
     */
    private static class Reply extends Api.ResponseListener {
        JSONArray value;
        String error;

        @Override
        public void onSuccess(JSONArray response) {
            value = response;
        }

        @Override
        public void onError(String message) {
            error = message;
        }
    }

    /**
     * Idles the main looper until one of the two fields is set; a reply that never arrives keeps
     * it waiting.
     */
    private static void await(Reply reply) throws InterruptedException {
        TestApp.idleUntil(() -> reply.value != null || reply.error != null);
    }
}
