/*
 * Runs the app in Robolectric against a local ApiServer and prints what a person would see, so the
 * app can be driven by hand. The test method sets up the server and points the static
 * ApiClient.baseUrl at it before the activity starts. The private run then launches the activity,
 * prints the loaded URL, the start of the served page and the channel origins, waits for the
 * start's update check and prints any dialog. With a messages file, each line is posted as a page
 * message, and the new replies, started activities and dialog are printed after each one.
 */
package ir.jalvorix.frame;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.widget.Button;

import app.update.ApiClient;

import java.io.BufferedReader;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import org.chromium.support_lib_glue.SupportLibReflectionUtil;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.ApiServer;

/**
 * The start: Robolectric hosts the app, with the API stand-in on this machine. Launches
 * MainActivity and prints what the screen shows; with -Dframe.messages=FILE it posts each line of
 * FILE as a page message and prints the replies, any activity the app started and any dialog.
 * -Dframe.minVersion=N: the server answers 426 below N (5). -Dframe.release=JSON -Dframe.apk=FILE:
 * its current release, FILE served as the APK.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameStart extends AppHarness {
    @Test
    public void run() throws Exception {
        // Long.getLong falls back to 5 when the property is absent, and try-with-resources closes
        // the server after run ends, even on an exception.
        try (ApiServer server = new ApiServer(Long.getLong("frame.minVersion", 5))) {
            String release = System.getProperty("frame.release"), apk = System.getProperty("frame.apk");
            // Both properties are needed, so either one alone publishes no release; the whole APK
            // file is read into memory.
            if (release != null && apk != null) server.serve(new JSONObject(release), Files.readAllBytes(Paths.get(apk)));
            // The field is static and read by the app's client, so it must point at this server
            // before start() launches the activity and its update check.
            ApiClient.baseUrl = server.baseUrl();
            run(System.getProperty("frame.messages"));
        }
    }

    private void run(String file) throws Exception {
        start();
        // With no WebView the activity showed a dialog instead of the page, so that dialog is all
        // there is to print.
        if (activity.webView == null) {
            printDialog();
            return;
        }
        String url = shadowOf(activity.webView).getLastLoadedUrl();
        System.out.println("loaded: " + url);
        // The shadow WebView does not fetch pages, so the client's interceptor is called directly
        // with a main-frame GET, as the WebView would ask.
        WebResourceResponse page = shadowOf(activity.webView).getWebViewClient()
                .shouldInterceptRequest(activity.webView, request(Uri.parse(url)));
        try (InputStream in = page.getData()) {
            // At most 120 bytes are read, and a multi-byte character cut at that edge prints as a
            // replacement character.
            System.out.println("served: " + page.getMimeType() + "\n" + new String(in.readNBytes(120), StandardCharsets.UTF_8));
        }
        System.out.println("FrameNative origins: " + String.join(", ", channel().origins));
        // Let the start's update check answer before showing what is on screen.
        activity.updater.executor.submit(() -> { }).get();
        // Idling runs the main-thread work the check posted, such as an offer dialog, before it is
        // printed.
        shadowOf(Looper.getMainLooper()).idle();
        printDialog();
        if (file == null) return;
        // Line by line as they arrive, so FILE may be a named pipe that a user writes to.
        try (BufferedReader lines = Files.newBufferedReader(Paths.get(file))) {
            // readLine blocks until a line arrives or the writer closes the file, which ends the
            // loop.
            for (String line; (line = lines.readLine()) != null; ) {
                if (line.isBlank()) continue;
                // Replies before this count belong to earlier lines, so only the ones added for
                // this line are printed.
                int before = channel().replies.size();
                System.out.println("page> " + line);
                // This is the same origin and last argument that PageChannelTest uses for messages
                // the app answers; with other values the app sends no reply.
                SupportLibReflectionUtil.postMessage(activity.webView, line, ORIGIN, true);
                // Up to 300 rounds of idle plus a 10 ms sleep, about 3 seconds, ending at the
                // first new reply; a line that never gets a reply costs the full wait.
                for (int i = 0; i < 300 && channel().replies.size() == before; i++) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(10);
                }
                // One more idle runs main-thread work posted after the reply, such as a dialog the
                // message opened.
                shadowOf(Looper.getMainLooper()).idle();
                for (String reply : channel().replies.subList(before, channel().replies.size())) {
                    System.out.println("app>  " + reply);
                }
                Intent started;
                // Draining the started-activity queue prints each intent once and leaves the queue
                // empty for the next line.
                while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
                    System.out.println("started: " + describe(started));
                }
                printDialog();
            }
        }
    }

    /**
     * Prints the action, type, data and every extra as key=value. An extra that is itself an
     * Intent, such as a chooser's EXTRA_INTENT, is described recursively inside brackets, so a
     * text share reads like android.intent.action.CHOOSER type=null data=null
     * android.intent.extra.INTENT=[android.intent.action.SEND type=text/plain ...].
     */
    private static String describe(Intent intent) {
        StringBuilder text = new StringBuilder(intent.getAction() + " type=" + intent.getType() + " data=" + intent.getData());
        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                Object value = intent.getExtras().get(key);
                text.append(' ').append(key).append('=').append(value instanceof Intent ? "[" + describe((Intent) value) + "]" : value);
            }
        }
        return text.toString();
    }

    /**
     * Looks only at the most recent AlertDialog, and one that was dismissed prints as none. Only
     * the positive and negative buttons are checked and hidden ones are skipped, so a required
     * offer with its negative button GONE prints a single button.
     */
    private static void printDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null || !dialog.isShowing()) {
            System.out.println("dialog: none");
            return;
        }
        System.out.println("dialog: " + shadowOf(dialog).getTitle() + "\n  " + shadowOf(dialog).getMessage());
        for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            Button button = dialog.getButton(which);
            if (button != null && button.getVisibility() == android.view.View.VISIBLE) {
                System.out.println("  [" + button.getText() + "]");
            }
        }
    }

    /** A main-frame GET of url, as the WebView asks its client. */
    public static WebResourceRequest request(Uri url) {
        // ShellTest uses this same request to call both shouldInterceptRequest and
        // shouldOverrideUrlLoading; its headers map is immutable and empty.
        return new WebResourceRequest() {
            public Uri getUrl() { return url; }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }
}
