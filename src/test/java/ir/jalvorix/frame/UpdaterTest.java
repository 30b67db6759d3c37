/*
 * Drives the update flow against a local ApiServer. Before each test, serve fills a 300,000-byte
 * APK with seeded random bytes, starts the server with a minimum version of 6 and points ApiClient
 * at it; it also forbids installs from unknown sources and signs the installed package. release
 * publishes a release for that APK, and archive tells the package manager what the downloaded
 * frame-6.apk contains. awaitDialog and press wait for and click dialogs while the updater works
 * on its own executor. The tests cover offers, refused clients, downloads and their checks,
 * installer status, store installs, install permission, cancelling and cleanup of the updates
 * directory.
 */
package ir.jalvorix.frame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import app.update.ApiClient;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class UpdaterTest extends AppHarness {
    private static final String PKG = "ir.jalvorix.frame";
    /**
     * Titles and button texts the tests expect. With the installed versionCode 5, a release whose
     * minSupportedVersionCode is at most 5 gets the cancelable OPTIONAL offer, and one that needs
     * 6 gets the REQUIRED one.
     */
    private static final String OPTIONAL = "\u0646\u0633\u062e\u0647\u0654 \u062c\u062f\u06cc\u062f \u0641\u0631\u06cc\u0645";
    private static final String REQUIRED = "\u0628\u0647\u200c\u0631\u0648\u0632\u0631\u0633\u0627\u0646\u06cc \u0636\u0631\u0648\u0631\u06cc \u0641\u0631\u06cc\u0645";
    private static final String UPDATE = "\u0628\u0647\u200c\u0631\u0648\u0632\u0631\u0633\u0627\u0646\u06cc";
    private static final String LATER = "\u0628\u0639\u062f\u0627\u064b";
    /**
     * Random(7) gives the same bytes on every run, so failures repeat.
     */
    private final byte[] apk = new byte[300_000];
    private ApiServer server;
    private ShadowPackageManager packages;
    private File updates;

    @Before
    public void serve() throws Exception {
        new Random(7).nextBytes(apk);
        // A minimum of 6 makes the server answer this version 5 client with 426.
        server = new ApiServer(6);
        // server.apk refers to this same array, so later changes to apk change the bytes the
        // server holds.
        server.apk = apk;
        ApiClient.baseUrl = server.baseUrl();
        packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Installs are not allowed by default; tests that install turn this on.
        packages.setCanRequestPackageInstalls(false);
        // The installed app is signed 0a0b. An archive signed the same way passes the signature
        // check, and one signed 0c0d fails it.
        packages.getInternalMutablePackageInfo(PKG).signingInfo = signedBy("0a0b");
        updates = new File(RuntimeEnvironment.getApplication().getCacheDir(), "updates");
    }

    @After
    public void stop() {
        server.close();
    }

    private JSONObject release(long versionCode, long min) throws Exception {
        // Publishes version name 1.1.0 with one change, Fix, for the current apk bytes. It returns
        // the JSON the server now holds, which callers may still edit before assigning it back.
        server.serve(new JSONObject().put("versionCode", versionCode).put("versionName", "1.1.0")
                .put("minSupportedVersionCode", min).put("changes", new JSONArray().put("Fix")), apk);
        return server.release;
    }

    private static SigningInfo signedBy(String signature) {
        SigningInfo info = new SigningInfo();
        shadowOf(info).setSignatures(new Signature[]{new Signature(signature)});
        return info;
    }

    private void archive(long versionCode, String signature) {
        PackageInfo info = new PackageInfo();
        info.packageName = PKG;
        info.setLongVersionCode(versionCode);
        info.signingInfo = signedBy(signature);
        // Keyed by the path of frame-6.apk, so the updater must save the download under that name
        // for the package manager to report this version and signature.
        packages.setPackageArchiveInfo(new File(updates, "frame-6.apk").getPath(), info);
    }

    private AlertDialog awaitDialog(String title) throws Exception {
        // Polls until the latest AlertDialog is showing with exactly this title, then returns it.
        await(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing() && title.equals(shadowOf(dialog).getTitle().toString());
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idles after the click so the dialog's posted work runs before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private PackageInstaller installer() {
        return activity.getPackageManager().getPackageInstaller();
    }

    @Test
    public void startOffersANewerReleaseThatCanBePostponed() throws Exception {
        server.release = release(6, 1);
        start();
        AlertDialog offer = awaitDialog(OPTIONAL);
        assertTrue(shadowOf(offer).isCancelable());
        // The message must show the version name and list the change with a bullet.
        assertTrue(shadowOf(offer).getMessage().toString().contains("\u06f1.\u06f1.\u06f0"));
        assertTrue(shadowOf(offer).getMessage().toString().contains("\u2022 Fix"));
        assertEquals(UPDATE, offer.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(LATER, offer.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
    }

    @Test
    public void checkUpdateAnswersThePageAndARequiredOfferReturnsOnResume() throws Exception {
        server.release = release(5, 1);
        start();
        // A release that is not newer, and a newer one whose url points at another host, are both
        // answered available false and open no dialog.
        for (JSONObject refused : new JSONObject[]{release(5, 1), release(6, 1).put("url", "https://evil.example/frame.apk")}) {
            server.release = refused;
            assertFalse(ask("{\"id\":1,\"type\":\"checkUpdate\"}").getJSONObject("result").getBoolean("available"));
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Version 6 with a minimum of 6 is required for this version 5 app. The reply says so, the
        // offer cannot be cancelled and has no negative button, and after a dismiss it returns on
        // resume.
        server.release = release(6, 6);
        JSONObject result = ask("{\"id\":2,\"type\":\"checkUpdate\"}").getJSONObject("result");
        assertEquals("1.1.0", result.getString("versionName"));
        assertTrue(result.getBoolean("required"));
        AlertDialog offer = awaitDialog(REQUIRED);
        assertFalse(shadowOf(offer).isCancelable());
        assertEquals(View.GONE, offer.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        offer.dismiss();
        controller.pause().resume();
        assertTrue(awaitDialog(REQUIRED).isShowing());
    }

    @Test
    public void aClientTheServerRefusesIsOfferedTheUpdateAsRequired() throws Exception {
        server.release = release(6, 1);
        start();
        awaitDialog(OPTIONAL).dismiss();
        // The API call is refused with 426 because the server's minimum is 6. The app turns that
        // into the required offer even though the release itself only needs 1.
        JSONObject reply = ask("{\"id\":3,\"type\":\"api\",\"path\":\"profile\"}");
        assertEquals(426, reply.getJSONObject("result").getInt("status"));
        assertFalse(shadowOf(awaitDialog(REQUIRED)).isCancelable());
    }

    @Test
    public void anAcceptedOfferDownloadsVerifiesInstallsAndReportsTheInstallerStatus() throws Exception {
        // Installs are allowed and the archive matches version 6 and signature 0a0b. Accepting
        // therefore downloads, checks and opens one installer session, the saved file keeps
        // exactly the served bytes, and the progress dialog closes.
        packages.setCanRequestPackageInstalls(true);
        archive(6, "0a0b");
        server.release = release(6, 1);
        start();
        press(awaitDialog(OPTIONAL), AlertDialog.BUTTON_POSITIVE);
        assertEquals("\u062f\u0631\u06cc\u0627\u0641\u062a \u0646\u0633\u062e\u0647\u0654 \u06f1.\u06f1.\u06f0", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        await(() -> installer().getAllSessions().size() == 1);
        assertArrayEquals(apk, Files.readAllBytes(new File(updates, "frame-6.apk").toPath()));
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // The status IntentSender the app gave the session is read out of Robolectric's shadows by
        // field name.
        Map<Integer, PackageInstaller.Session> sessions = ReflectionHelpers.getField(Shadow.extract(installer()), "sessions");
        IntentSender status = ReflectionHelpers.getField(Shadow.extract(sessions.values().iterator().next()), "statusReceiver");
        int toasts = ShadowToast.shownToastCount();
        Intent confirm = new Intent("android.content.pm.action.CONFIRM_INSTALL");
        // Codes 0, -1 and 1 are PackageInstaller's success, pending user action and failure. Only
        // failure shows a toast, and only pending action starts the confirm intent, from the
        // application with NEW_TASK and just once.
        for (int code : new int[]{0, -1, 1}) {
            Intent result = new Intent().putExtra(PackageInstaller.EXTRA_STATUS, code).putExtra(Intent.EXTRA_INTENT, confirm);
            status.sendIntent(activity, 0, result, null, null);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(toasts + (code == 1 ? 1 : 0), ShadowToast.shownToastCount());
        }
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(confirm.getAction(), started.getAction());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("\u0646\u0635\u0628 \u0646\u0633\u062e\u0647\u0654 \u062c\u062f\u06cc\u062f \u0627\u0646\u062c\u0627\u0645 \u0646\u0634\u062f.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storeInstallsOpenTheStoreAndSayWhenItCannotOpen() throws Exception {
        // With a store recorded as the installer, the offer's button names the store, and
        // accepting opens the store's details URI for this package, restricted to the store's
        // package.
        packages.setInstallSourceInfo(PKG, "com.farsitel.bazaar", "com.farsitel.bazaar");
        server.release = release(6, 1);
        start();
        String bazaar = "\u06a9\u0627\u0641\u0647\u200c\u0628\u0627\u0632\u0627\u0631";
        AlertDialog offer = awaitDialog(OPTIONAL);
        assertEquals("\u0628\u0627\u0632 \u06a9\u0631\u062f\u0646 " + bazaar, offer.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        press(offer, AlertDialog.BUTTON_POSITIVE);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("bazaar://details?id=" + PKG, store.getDataString());
        assertEquals("com.farsitel.bazaar", store.getPackage());

        // From here on, unresolved intents make startActivity fail, so the next accept shows a
        // toast. Once the web listing resolves, the app opens that instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ask("{\"id\":4,\"type\":\"checkUpdate\"}");
        press(awaitDialog(OPTIONAL), AlertDialog.BUTTON_POSITIVE);
        assertEquals(bazaar + " \u0631\u0648\u06cc \u0627\u06cc\u0646 \u06af\u0648\u0634\u06cc \u0628\u0627\u0632 \u0646\u0634\u062f.", ShadowToast.getTextOfLatestToast());
        Intent listing = new Intent(Intent.ACTION_VIEW, Uri.parse("https://cafebazaar.ir/app/" + PKG));
        packages.addResolveInfoForIntent(listing, new ResolveInfo());
        ask("{\"id\":5,\"type\":\"checkUpdate\"}");
        press(awaitDialog(OPTIONAL), AlertDialog.BUTTON_POSITIVE);
        assertEquals(listing.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void aRequiredUpdateWaitsForInstallPermissionAndReturnsUntilInstalled() throws Exception {
        archive(6, "0a0b");
        server.release = release(6, 6);
        start();
        // Without install permission, the required offer leads to a non-cancelable permission
        // dialog whose button opens the unknown-sources settings for this package.
        press(awaitDialog(REQUIRED), AlertDialog.BUTTON_POSITIVE);
        String title = "\u0627\u062c\u0627\u0632\u0647\u0654 \u0646\u0635\u0628 \u0628\u0647\u200c\u0631\u0648\u0632\u0631\u0633\u0627\u0646\u06cc";
        AlertDialog permission = awaitDialog(title);
        assertFalse(shadowOf(permission).isCancelable());
        press(permission, AlertDialog.BUTTON_POSITIVE);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", settings.getAction());
        assertEquals("package:" + PKG, settings.getDataString());
        // On resume, still without permission, the required offer returns.
        controller.pause().resume();
        AlertDialog again = awaitDialog(REQUIRED);
        // The served APK is emptied before the second accept, yet a session is still expected once
        // permission is granted, so that install does not use these bytes.
        server.apk = new byte[0];
        press(again, AlertDialog.BUTTON_POSITIVE);
        press(awaitDialog(title), AlertDialog.BUTTON_POSITIVE);
        // Without permission no session is created, only the permission dialog again.
        assertTrue(installer().getAllSessions().isEmpty());
        packages.setCanRequestPackageInstalls(true);
        // Granting permission and resuming starts exactly one session.
        controller.pause().resume();
        assertEquals(1, installer().getAllSessions().size());
    }

    @Test
    public void downloadsAndApksThatFailTheChecksAreDeletedAndOfferARetry() throws Exception {
        packages.setCanRequestPackageInstalls(true);
        server.release = release(6, 6);
        byte[] good = apk.clone();
        // The release was published before this bit flip, so the downloaded bytes no longer match
        // it.
        apk[0] ^= 1;
        start();
        press(awaitDialog(REQUIRED), AlertDialog.BUTTON_POSITIVE);
        String[] problems = {
                "\u062f\u0631\u06cc\u0627\u0641\u062a \u0646\u0633\u062e\u0647\u0654 \u062c\u062f\u06cc\u062f \u0627\u0646\u062c\u0627\u0645 \u0646\u0634\u062f.",
                "\u0646\u0633\u062e\u0647\u0654 \u0641\u0627\u06cc\u0644 \u0628\u0627 \u0646\u0633\u062e\u0647\u0654 \u0627\u0639\u0644\u0627\u0645\u200c\u0634\u062f\u0647 \u06cc\u06a9\u0633\u0627\u0646 \u0646\u06cc\u0633\u062a.",
                "\u0627\u0645\u0636\u0627\u06cc \u0641\u0627\u06cc\u0644 \u0628\u0627 \u0628\u0631\u0646\u0627\u0645\u0647\u0654 \u0646\u0635\u0628\u200c\u0634\u062f\u0647 \u06cc\u06a9\u0633\u0627\u0646 \u0646\u06cc\u0633\u062a \u0648 \u0646\u0635\u0628 \u0646\u0645\u06cc\u200c\u0634\u0648\u062f."};
        // Each round waits for a failure message in a non-cancelable retry dialog, with the
        // updates directory already empty. Round 0 fails on the flipped bytes. Then the bytes are
        // restored and the archive claims version 7 against the released 6. Then it claims version
        // 6 but signature 0c0d against the installed 0a0b, and that third failure ends the loop.
        for (int i = 0; i < problems.length; i++) {
            String problem = problems[i];
            await(() -> {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                return dialog.isShowing() && problem.equals(shadowOf(dialog).getMessage().toString());
            });
            AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
            assertFalse(shadowOf(retry).isCancelable());
            assertArrayEquals(new String[0], updates.list());
            if (i == 2) break;
            System.arraycopy(good, 0, apk, 0, apk.length);
            archive(i == 0 ? 7 : 6, "0c0d");
            press(retry, AlertDialog.BUTTON_POSITIVE);
        }
        // No file that failed a check ever reached the installer.
        assertTrue(installer().getAllSessions().isEmpty());
    }

    @Test
    public void aCancelledDownloadLeavesNothingAndTheOfferComesBack() throws Exception {
        server.release = release(6, 1);
        start();
        AlertDialog offer = awaitDialog(OPTIONAL);
        CountDownLatch hold = new CountDownLatch(1);
        // The latch keeps the updater's executor busy while accept and then cancel are pressed,
        // and is released only afterwards.
        activity.updater.executor.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException ignored) {
            }
        });
        press(offer, AlertDialog.BUTTON_POSITIVE);
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        hold.countDown();
        // After a cancel the update is still available and offered again, and the cancel left no
        // file and no toast.
        assertTrue(ask("{\"id\":6,\"type\":\"checkUpdate\"}").getJSONObject("result").getBoolean("available"));
        assertTrue(awaitDialog(OPTIONAL).isShowing());
        assertArrayEquals(new String[0], updates.list());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startRemovesPartialDownloadsAndApksNotNewerThanThisVersion() throws Exception {
        updates.mkdirs();
        // Version 5 matches the installed app, 3 is older, and the .part file is an unfinished
        // download; only frame-6.apk, newer than 5, survives the start.
        for (String name : new String[]{"frame-5.apk", "frame-3.apk", "frame-6.apk", "frame-7.apk.part"}) {
            assertTrue(new File(updates, name).createNewFile());
        }
        start();
        ask("{\"id\":6,\"type\":\"checkUpdate\"}");
        assertArrayEquals(new String[]{"frame-6.apk"}, updates.list());
    }
}
