package ir.jalvorix.frame;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.widget.Button;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import org.chromium.support_lib_glue.SupportLibReflectionUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start: Robolectric hosts the app. Launches MainActivity and prints what the screen shows;
 * with -Dframe.messages=FILE it posts each line of FILE as a page message and prints the replies
 * and any activity the app started.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameStart extends AppHarness {
    @Test
    public void run() throws Exception {
        start();
        if (activity.webView == null) {
            printDialog();
            return;
        }
        String url = shadowOf(activity.webView).getLastLoadedUrl();
        System.out.println("loaded: " + url);
        WebResourceResponse page = shadowOf(activity.webView).getWebViewClient()
                .shouldInterceptRequest(activity.webView, request(Uri.parse(url)));
        try (InputStream in = page.getData()) {
            System.out.println("served: " + page.getMimeType() + "\n" + new String(in.readNBytes(120), StandardCharsets.UTF_8));
        }
        System.out.println("FrameNative origins: " + String.join(", ", channel().origins));
        printDialog();
        String file = System.getProperty("frame.messages");
        if (file == null) return;
        for (String line : Files.readAllLines(Paths.get(file))) {
            if (line.isBlank()) continue;
            int before = channel().replies.size();
            System.out.println("page> " + line);
            SupportLibReflectionUtil.postMessage(activity.webView, line, ORIGIN, true);
            for (int i = 0; i < 300 && channel().replies.size() == before; i++) {
                shadowOf(android.os.Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            for (String reply : channel().replies.subList(before, channel().replies.size())) {
                System.out.println("app>  " + reply);
            }
            Intent started;
            while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
                System.out.println("started: " + describe(started));
            }
        }
    }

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
