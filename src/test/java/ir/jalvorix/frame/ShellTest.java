/*
 * Checks the parts of MainActivity around the WebView by calling the clients the activity
 * installed, as the WebView would. It covers asset serving and blocking, link handling, JavaScript
 * dialogs, file choosing, back handling, network events, insets, renderer loss, lifecycle and the
 * debugging switch. Work the app posts to the main thread runs through idle, and controller moves
 * the activity through its lifecycle. DebuggingShadow is installed for the whole class, so the
 * static DevTools switch set while the application is created can be read afterwards.
 */
package ir.jalvorix.frame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Insets;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.WindowInsets;
import android.webkit.JsResult;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import app.update.NetworkStateCallback;
import app.update.Release;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShellTest.DebuggingShadow.class)
public class ShellTest extends AppHarness {
    /** ShadowWebView, also recording the process-wide DevTools switch. */
    @Implements(WebView.class)
    public static class DebuggingShadow extends ShadowWebView {
        /**
         * Null until setWebContentsDebuggingEnabled is called, then the last value passed.
         */
        static Boolean debugging;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) {
            debugging = enabled;
        }
    }

    private static final String PAGE = ORIGIN + "/assets/web/index.html";

    private WebResourceResponse load(String url) {
        // Hands a main-frame GET to the client's interceptor; a null result means the client
        // leaves the request to the WebView.
        return shadowOf(activity.webView).getWebViewClient().shouldInterceptRequest(activity.webView, FrameStart.request(Uri.parse(url)));
    }

    private boolean follow(String url) {
        // True means the client handled the URL itself and the WebView stays where it is; false
        // lets the WebView navigate.
        return shadowOf(activity.webView).getWebViewClient().shouldOverrideUrlLoading(activity.webView, FrameStart.request(Uri.parse(url)));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void assetHostServesBundledAndGzippedAssetsAndBlocksOtherHttp() throws Exception {
        start();
        WebResourceResponse page = load(PAGE);
        assertEquals("text/html", page.getMimeType());
        // The page must match the bundled asset byte for byte, read from the source tree relative
        // to the working directory.
        assertArrayEquals(Files.readAllBytes(Paths.get("src/main/assets/web/index.html")), page.getData().readAllBytes());

        // A temporary zip holding a gzip-compressed svgz entry is added as an extra asset path
        // through AssetManager's non-public addAssetPath, called by reflection.
        Path apk = Files.createTempFile("svgz", ".apk");
        apk.toFile().deleteOnExit();
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/web/icon.svgz"));
            GZIPOutputStream gzip = new GZIPOutputStream(zip);
            gzip.write("<svg/>".getBytes());
            // finish writes the gzip trailer without closing the zip stream, which the try block
            // then closes along with its entry.
            gzip.finish();
        }
        ReflectionHelpers.callInstanceMethod(activity.getAssets(), "addAssetPath",
                ReflectionHelpers.ClassParameter.from(String.class, apk.toString()));
        WebResourceResponse svg = load(ORIGIN + "/assets/web/icon.svgz");
        // An svgz is served decompressed with the SVG type, not as raw gzip bytes.
        assertEquals("image/svg+xml", svg.getMimeType());
        assertEquals("<svg/>", new String(svg.getData().readAllBytes()));

        // A missing asset still gets a response object, with null type and null data rather than a
        // 403.
        WebResourceResponse missing = load(ORIGIN + "/assets/web/missing.js");
        assertNull(missing.getMimeType());
        assertNull(missing.getData());

        // Another host, plain http on the asset host, and a path outside /assets/ are each
        // answered 403 Blocked with an empty body.
        for (String url : new String[]{"https://example.org/a.js", "http://appassets.androidplatform.net/assets/web/index.html", ORIGIN + "/web/index.html"}) {
            WebResourceResponse blocked = load(url);
            assertEquals(url, 403, blocked.getStatusCode());
            assertEquals("Blocked", blocked.getReasonPhrase());
            assertEquals(0, blocked.getData().available());
        }
        // A data: URL is not intercepted at all.
        assertNull(load("data:text/plain,hi"));
    }

    @Test
    public void onlyAssetLinksStayAndOthersOpenOutsideWhenTheirSchemeIsAllowed() {
        start();
        ShadowActivity shadow = shadowOf(activity);
        // A fragment link on the bundled page stays in the WebView and starts nothing.
        assertFalse(follow(PAGE + "#more"));
        assertNull(shadow.getNextStartedActivity());

        // An https link away from the asset host is handled by the app and opened as a browsable
        // VIEW.
        assertTrue(follow("https://example.org/a"));
        Intent opened = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("https://example.org/a"), opened.getData());
        assertTrue(opened.hasCategory(Intent.CATEGORY_BROWSABLE));

        // intent: URLs are consumed and start nothing.
        assertTrue(follow("intent://x#Intent;end"));
        assertNull(shadow.getNextStartedActivity());

        // With checkActivities on, starting an activity that nothing can handle throws, so tel:
        // shows that the app catches this and shows one toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(follow("tel:123"));
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void jsDialogsSettleTheirResultOnceByButtonDismissOrAtOnceWhenFinishing() {
        start();
        WebView web = activity.webView;
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        List<JsResult> confirmed = new ArrayList<>();

        // confirmed gains an entry each time a result is confirmed; cancels are read back through
        // wasCancelled instead.
        JsResult ok = new JsResult(confirmed::add);
        assertTrue(chrome.onJsAlert(web, PAGE, "hi", ok));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("hi", shadowOf(alert).getMessage());
        // An alert shows only the positive button.
        assertEquals(View.GONE, alert.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(List.of(ok), confirmed);
        assertFalse(shadowOf(ok).wasCancelled());

        JsResult no = new JsResult(confirmed::add);
        assertTrue(chrome.onJsConfirm(web, PAGE, "sure?", no));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // A confirm shows both buttons, and its negative button cancels the result.
        assertEquals("\u0644\u063a\u0648", confirm.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals(View.VISIBLE, confirm.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(shadowOf(no).wasCancelled());

        JsResult closed = new JsResult(confirmed::add);
        chrome.onJsConfirm(web, PAGE, "sure?", closed);
        AlertDialog dismissed = ShadowAlertDialog.getLatestAlertDialog();
        // Cancelling the dialog, as back or an outside touch would, also cancels the result.
        dismissed.cancel();
        idle();
        assertTrue(shadowOf(closed).wasCancelled());

        // Once the activity is finishing, a new alert is cancelled at once without a dialog, so
        // the latest dialog is still the earlier one. Across the whole test only ok was ever
        // confirmed.
        activity.finish();
        JsResult late = new JsResult(confirmed::add);
        chrome.onJsAlert(web, PAGE, "late", late);
        assertTrue(shadowOf(late).wasCancelled());
        assertSame(dismissed, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(List.of(ok), confirmed);
    }

    @Test
    public void fileChooserDeliversThePickOrNullAndEndsAPendingRequestFirst() {
        start();
        WebView web = activity.webView;
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        List<Object> got = new ArrayList<>();
        ValueCallback<Uri[]> callback = uris -> got.add(uris == null ? null : Arrays.asList(uris));
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        };
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(chrome.onShowFileChooser(web, callback, params));
        assertEquals(Intent.ACTION_GET_CONTENT, shadow.getNextStartedActivityForResult().intent.getAction());

        // A second request while one is pending first answers the old callback with null, then
        // starts a new picker.
        assertTrue(chrome.onShowFileChooser(web, callback, params));
        assertEquals(Arrays.asList((Object) null), got);
        Uri picked = Uri.parse("content://media/1");
        // RESULT_OK with data hands the callback a one-element array holding the picked URI.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(Arrays.asList(null, List.of(picked)), got);

        chrome.onShowFileChooser(web, callback, params);
        // Cancel also answers null, so each of the three requests here gets one answer.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList(null, List.of(picked), null), got);
    }

    @Test
    public void backAsksThePageAndMovesTheTaskBackUnlessItHandledIt() {
        start();
        // Back does not leave at once; it evaluates frameBack() in the page and acts on the string
        // that comes back.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals("frameBack()", shadowOf(activity.webView).getLastEvaluatedJavascript());
        ValueCallback<String> answer = shadowOf(activity.webView).getLastEvaluatedJavascriptCallback();
        // true means the page handled back and the task stays; false moves the task to the back.
        // The same callback is fed both answers here.
        answer.onReceiveValue("true");
        assertFalse(shadowOf(activity).isTaskMovedToBack());
        answer.onReceiveValue("false");
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void networkLossAndReturnReachThePageUntilDestroy() throws Exception {
        start();
        ask("{\"id\":1,\"type\":\"config\"}");
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        NetworkStateCallback callback = activity.networkCallback;
        assertTrue(shadowOf(cm).getNetworkCallbacks().contains(callback));
        int before = channel().replies.size();
        // The callback is invoked from another thread, as the system would, and the test waits
        // until both events reach the page, offline before online.
        Network network = ShadowNetwork.newInstance(7);
        Thread system = new Thread(() -> {
            callback.onLost(network);
            callback.onAvailable(network);
        });
        system.start();
        system.join();
        await(() -> channel().replies.size() == before + 2);
        assertEquals("offline", new JSONObject(channel().replies.get(before)).getString("event"));
        assertEquals("online", new JSONObject(channel().replies.get(before + 1)).getString("event"));

        // After destroy the callback is no longer registered, so later network changes no longer
        // reach the activity.
        controller.pause().stop().destroy();
        assertFalse(shadowOf(cm).getNetworkCallbacks().contains(callback));
    }

    @Test
    public void theRootIsPaddedBySystemBarInsets() {
        start();
        View root = (View) activity.webView.getParent();
        // The window does not fit system windows, so the app pads its root itself; insets of 1,
        // 24, 3 and 48 become the left, top, right and bottom padding.
        assertFalse(activity.getWindow().decorFitsSystemWindows());
        root.dispatchApplyWindowInsets(new WindowInsets.Builder().setInsets(WindowInsets.Type.systemBars(), Insets.of(1, 24, 3, 48)).build());
        assertEquals(List.of(1, 24, 3, 48), List.of(root.getPaddingLeft(), root.getPaddingTop(), root.getPaddingRight(), root.getPaddingBottom()));
    }

    @Test
    public void aGoneRendererRecreatesTheActivity() {
        start();
        MainActivity first = activity;
        WebView web = first.webView;
        // The client reports the lost renderer as handled. After idle the controller holds a new
        // activity, the old one is destroyed, and the new one loads the bundled page again.
        assertTrue(shadowOf(web).getWebViewClient().onRenderProcessGone(web, new RenderProcessGoneDetail() {
            public boolean didCrash() { return true; }
            public int rendererPriorityAtExit() { return 0; }
        }));
        idle();
        assertNotSame(first, controller.get());
        assertTrue(first.isDestroyed());
        assertEquals(PAGE, shadowOf(controller.get().webView).getLastLoadedUrl());
    }

    @Test
    public void lifecycleReachesTheWebViewAndDestroyReleasesTheUpdater() {
        start();
        WebView web = activity.webView;
        assertTrue(shadowOf(web).wasOnResumeCalled());
        // A release newer than the installed 5 opens the updater's dialog, so destroy can be seen
        // closing it.
        activity.updater.showUpdateDialog(new Release(6, "1.1", 5, List.of(), "https://app.photobox.example/f.apk", "0".repeat(64), 1));
        Dialog dialog = activity.updater.dialog;
        assertTrue(dialog.isShowing());
        controller.pause();
        assertTrue(shadowOf(web).wasOnPauseCalled());
        // Destroy has to close the dialog, shut down both executors and destroy the WebView.
        controller.stop().destroy();
        assertFalse(dialog.isShowing());
        assertTrue(activity.updater.executor.isShutdown());
        assertTrue(activity.executor.isShutdown());
        assertTrue(shadowOf(web).wasDestroyCalled());
    }

    @Test
    public void theApplicationTurnsWebViewDebuggingOff() {
        // The switch is recorded while the application is created, before the test body runs, and
        // it must have been set to false.
        assertTrue(RuntimeEnvironment.getApplication() instanceof FrameApplication);
        assertEquals(Boolean.FALSE, DebuggingShadow.debugging);
    }
}
