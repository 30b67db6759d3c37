/*
 * Robolectric tests of the page's api requests against a local ApiServer; each posts a request as
 * the page through ask and checks the result's status and body. They cover OTP sign-in with the
 * token kept in the session prefs only in transformed form, clearing it on a 401 or on logout, a
 * 426 becoming a required update offer, and failures mapped to statuses or refusals.
 */
package ir.jalvorix.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;

import app.update.ApiClient;

import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ApiTest extends AppHarness {
    private ApiServer server;

    @Before
    public void serve() throws Exception {
        server = new ApiServer(5);
        // baseUrl is static and is read on each request, as the later reassignments show;
        // AppHarness restores it after every test.
        ApiClient.baseUrl = server.baseUrl();
        start();
    }

    @After
    public void stop() {
        server.close();
    }

    private JSONObject api(String path, String method, String body) throws Exception {
        // Every request uses id 1 and type api. body is added only when non-null, so GET requests
        // carry none.
        JSONObject request = new JSONObject().put("id", 1).put("type", "api").put("path", path).put("method", method);
        if (body != null) request.put("body", body);
        return ask(request.toString());
    }

    private String storedToken() {
        return prefs().getString("token", null);
    }

    private SharedPreferences prefs() {
        return activity.getSharedPreferences("frame_session", 0);
    }

    /**
     * Requests an OTP, then verifies it with the code the server recorded for that phone.
     */
    private void signIn() throws Exception {
        api("otp", "POST", "{\"phone\":\"0912\"}");
        JSONObject verified = api("verify", "POST", "{\"phone\":\"0912\",\"code\":\"" + server.codes.get("0912") + "\"}").getJSONObject("result");
        assertEquals(200, verified.getInt("status"));
    }

    @Test
    public void signInStoresTheTokenEncryptedAndSendsIt() throws Exception {
        // Before sign-in there is no token to send, so profile answers 401.
        assertEquals(401, api("profile", "GET", null).getJSONObject("result").getInt("status"));
        JSONObject otp = api("otp", "POST", "{\"phone\":\"0912\"}");
        assertTrue(otp.getBoolean("ok"));
        JSONObject verified = api("verify", "POST", "{\"phone\":\"0912\",\"code\":\"" + server.codes.get("0912") + "\"}").getJSONObject("result");
        assertEquals(200, verified.getInt("status"));
        JSONObject body = new JSONObject(verified.getString("body"));
        assertEquals("0912", body.getString("phone"));
        // The page receives the verify body without the token or expires fields.
        assertFalse(body.has("token"));
        assertFalse(body.has("expires"));
        // The stored value must not contain the server's only issued token. The later 200 on
        // profile shows that the client still sends it.
        String token = server.tokens.keySet().iterator().next();
        assertNotNull(storedToken());
        assertFalse(storedToken().contains(token));
        JSONObject profile = api("profile", "GET", null).getJSONObject("result");
        assertEquals(200, profile.getInt("status"));
        assertEquals("0912", new JSONObject(profile.getString("body")).getString("phone"));
    }

    @Test
    public void a401ClearsASentTokenButNotOnSignIn() throws Exception {
        signIn();
        // A wrong code on verify gives 401 but keeps the stored token, because a 401 from sign-in
        // does not clear it.
        assertEquals(401, api("verify", "POST", "{\"phone\":\"0912\",\"code\":\"x\"}").getJSONObject("result").getInt("status"));
        assertNotNull(storedToken());
        // Emptying the server's tokens invalidates the sent token, so the 401 on profile clears
        // it.
        server.tokens.clear();
        assertEquals(401, api("profile", "GET", null).getJSONObject("result").getInt("status"));
        assertNull(storedToken());
    }

    @Test
    public void logoutClearsTheTokenEvenWhenTheServerIsGone() throws Exception {
        signIn();
        assertEquals(200, api("logout", "POST", null).getJSONObject("result").getInt("status"));
        assertNull(storedToken());
        assertTrue(server.tokens.isEmpty());
        signIn();
        // With the server closed, logout still reports 200 and drops the token locally.
        server.close();
        assertEquals(200, api("logout", "POST", null).getJSONObject("result").getInt("status"));
        assertNull(storedToken());
    }

    @Test
    public void a426OffersItsUpdateAsRequired() throws Exception {
        ApiServer current = new ApiServer(6);
        try {
            ApiClient.baseUrl = current.baseUrl();
            // No release is set on the server yet, so the 426 leads to no offer.
            assertEquals(426, api("profile", "GET", null).getJSONObject("result").getInt("status"));
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            // This release passes parseRelease: the relative url resolves against the base, "ab"
            // repeated 32 times gives 64 lowercase hex digits, and size 10 is positive.
            current.release = new JSONObject().put("versionCode", 6).put("versionName", "1.0.5").put("minSupportedVersionCode", 0)
                    .put("changes", new org.json.JSONArray().put("x")).put("url", "/frame.apk").put("sha256", "ab".repeat(32)).put("size", 10);
            assertEquals(426, api("profile", "GET", null).getJSONObject("result").getInt("status"));
            // The offer arrives after background work, so the looper runs until a dialog exists.
            await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
            // minSupportedVersionCode is 0, but the 426 path raises it to max(0, 6) = 6, which is
            // above 5, so the offer is required and cannot be cancelled.
            assertFalse(shadowOf(offer).isCancelable());
            assertEquals("\u0628\u0647\u200c\u0631\u0648\u0632\u0631\u0633\u0627\u0646\u06cc \u0636\u0631\u0648\u0631\u06cc \u0641\u0631\u06cc\u0645", shadowOf(offer).getTitle());
        } finally {
            current.close();
        }
    }

    @Test
    public void failuresComeBackAsStatusOrError() throws Exception {
        // This context answers verify with a 200 whose body the client does not accept. The client
        // reports that as 502 and stores no token.
        server.server.createContext("/bad/verify", (HttpExchange exchange) -> {
            byte[] bytes = "{\"token\":\"ABC\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        ApiClient.baseUrl = server.origin() + "/bad/";
        JSONObject bad = api("verify", "POST", "{}").getJSONObject("result");
        assertEquals(502, bad.getInt("status"));
        assertEquals("\u067e\u0627\u0633\u062e \u0648\u0631\u0648\u062f \u0627\u0632 \u0633\u0631\u0648\u0631 \u0645\u0639\u062a\u0628\u0631 \u0646\u06cc\u0633\u062a.", new JSONObject(bad.getString("body")).getString("error"));
        assertNull(storedToken());

        // An unresolvable host gives status 0 and an error body rather than an exception.
        ApiClient.baseUrl = "https://unknown.invalid/api/";
        JSONObject offline = api("profile", "GET", null).getJSONObject("result");
        assertEquals(0, offline.getInt("status"));
        assertTrue(new JSONObject(offline.getString("body")).getString("error").startsWith("\u0627\u062a\u0635\u0627\u0644 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u0628\u0631\u0642\u0631\u0627\u0631 \u0646\u06cc\u0633\u062a."));

        // A path containing .. and a method outside the accepted ones come back with ok false and
        // an error.
        JSONObject path = api("../etc", "GET", null);
        assertFalse(path.getBoolean("ok"));
        assertEquals("invalid path", path.getString("error"));
        assertEquals("invalid method", api("profile", "DELETE", null).getString("error"));
    }
}
