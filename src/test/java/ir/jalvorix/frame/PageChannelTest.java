/*
 * Checks the page-to-app message channel. Each test posts a JSON message from the allowed origin,
 * either through ask, which returns the reply as JSON, or with postMessage directly when the
 * answer comes later. It then checks the reply and its effect on the clipboard, the cache
 * directory or the started-activity queue. Replies echo the message id with ok and a result, or ok
 * false with an error text. launch starts a fresh activity before each test, and the closing
 * assertNull(nextStarted()) calls show that refused messages started nothing.
 */
package ir.jalvorix.frame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.chromium.support_lib_glue.SupportLibReflectionUtil;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PageChannelTest extends AppHarness {
    /**
     * Expected error text for a message whose type the app does not handle, including one with no
     * type at all.
     */
    private static final String NOT_SUPPORTED = "\u062f\u0631\u062e\u0648\u0627\u0633\u062a \u067e\u0634\u062a\u06cc\u0628\u0627\u0646\u06cc \u0646\u0645\u06cc\u200c\u0634\u0648\u062f.";

    @Before
    public void launch() {
        start();
    }

    private Intent nextStarted() {
        // Pops Robolectric's queue of started activities and returns null once it is empty.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The intent inside the chooser that the next started activity is. */
    private Intent nextShared() {
        // Shares go through a chooser, so the real request is the EXTRA_INTENT inside it; the
        // typed getParcelableExtra overload gives null if that extra is missing.
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
    }

    @Test
    public void configReportsVersionAndChannel() throws Exception {
        JSONObject reply = ask("{\"id\":7,\"type\":\"config\"}");
        assertEquals(7, reply.getInt("id"));
        assertTrue(reply.getBoolean("ok"));
        JSONObject result = reply.getJSONObject("result");
        // These values come from the app build; the installed versionCode 5 is what UpdaterTest
        // treats as older than its releases of 6.
        assertEquals("https://app.gallery.example", result.getString("origin"));
        assertEquals("1.0.4", result.getString("versionName"));
        assertEquals(5, result.getInt("versionCode"));
        assertEquals("direct", result.getString("channel"));
    }

    @Test
    public void copyPutsTheTextOnTheClipboard() throws Exception {
        // Non-ASCII text has to reach the clipboard unchanged.
        JSONObject reply = ask("{\"id\":1,\"type\":\"copy\",\"text\":\"\u0633\u0644\u0627\u0645\"}");
        assertTrue(reply.getBoolean("result"));
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals("\u0633\u0644\u0627\u0645", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void shareOffersTextOneFileOrSeveral() throws Exception {
        assertTrue(ask("{\"id\":1,\"type\":\"share\",\"text\":\"hi\"}").getBoolean("result"));
        Intent text = nextShared();
        assertEquals(Intent.ACTION_SEND, text.getAction());
        assertEquals("text/plain", text.getType());
        assertEquals("hi", text.getStringExtra(Intent.EXTRA_TEXT));

        // For a single file the data is Base64: aGk= holds the bytes of hi, as the file check
        // below reads back. The space in the name becomes an underscore, the bytes land in
        // cache/shared, and the intent carries a content URI for that file.
        assertTrue(ask("{\"id\":2,\"type\":\"share\",\"files\":[{\"name\":\"a b.pdf\",\"mime\":\"application/pdf\",\"data\":\"aGk=\"}]}").getBoolean("result"));
        Intent one = nextShared();
        assertEquals(Intent.ACTION_SEND, one.getAction());
        assertEquals("application/pdf", one.getType());
        Uri uri = one.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        assertEquals("content://ir.jalvorix.frame.files/shared/a_b.pdf", uri.toString());
        // The read grant, plus a ClipData item with the same URI, lets the receiving app open the
        // file.
        assertTrue((one.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals(uri, one.getClipData().getItemAt(0).getUri());
        assertEquals("hi", new String(Files.readAllBytes(new File(activity.getCacheDir(), "shared/a_b.pdf").toPath()), StandardCharsets.UTF_8));

        assertTrue(ask("{\"id\":3,\"type\":\"share\",\"files\":[{\"name\":\"x.png\",\"mime\":\"image/png\",\"data\":\"AA==\"},"
                + "{\"name\":\"y.txt\",\"mime\":\"text/plain\",\"data\":\"AA==\"},{\"name\":\"z.txt\",\"data\":\"AA==\"}]}").getBoolean("result"));
        Intent several = nextShared();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, several.getAction());
        assertEquals("*/*", several.getType());
        ArrayList<Uri> streams = several.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri.class);
        assertEquals(3, streams.size());
        assertEquals(3, several.getClipData().getItemCount());
        assertEquals(streams.get(2), several.getClipData().getItemAt(2).getUri());

        // Five Base64 characters is not a valid length, so decoding fails, the reply is an error
        // and no chooser is started.
        JSONObject bad = ask("{\"id\":4,\"type\":\"share\",\"files\":[{\"name\":\"a\",\"data\":\"AAAAA\"}]}");
        assertFalse(bad.getBoolean("ok"));
        assertEquals("\u0641\u0627\u06cc\u0644 \u0642\u0627\u0628\u0644 \u0627\u0634\u062a\u0631\u0627\u06a9 \u0646\u06cc\u0633\u062a.", bad.getString("error"));
        assertNull(nextStarted());
    }

    @Test
    public void saveFileWritesThePickedDocument() throws Exception {
        // Posted without ask because the reply waits for the document picker. The name loses its
        // leading dots and its space and both parentheses become underscores, giving the title
        // below; the charset parameter is dropped from the mime.
        SupportLibReflectionUtil.postMessage(activity.webView,
                "{\"id\":5,\"type\":\"saveFile\",\"name\":\"..r\u00e9sum\u00e9 (1).txt\",\"mime\":\"text/plain; charset=utf-8\",\"data\":\"aGk=\"}", ORIGIN, true);
        Intent create = nextStarted();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        assertEquals("text/plain", create.getType());
        assertEquals("r\u00e9sum\u00e9__1_.txt", create.getStringExtra(Intent.EXTRA_TITLE));
        Uri picked = Uri.parse("content://documents/picked");
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        // Whatever the app writes to the picked URI ends up in this buffer.
        shadowOf(activity.getContentResolver()).registerOutputStream(picked, written);
        int before = channel().replies.size();
        // Delivering RESULT_OK with the picked URI makes the app write the decoded bytes and reply
        // result true, so the test waits for that reply before reading the buffer.
        shadowOf(activity).receiveResult(create, Activity.RESULT_OK, new Intent().setData(picked));
        await(() -> channel().replies.size() > before);
        assertEquals("{\"id\":5,\"ok\":true,\"result\":true}", channel().replies.get(before));
        assertEquals("hi", written.toString(StandardCharsets.UTF_8));

        // Empty data is allowed, and a missing mime falls back to application/octet-stream.
        // Cancelling the picker is not an error; it replies ok true with result false.
        SupportLibReflectionUtil.postMessage(activity.webView, "{\"id\":6,\"type\":\"saveFile\",\"name\":\"a\",\"data\":\"\"}", ORIGIN, true);
        Intent second = nextStarted();
        assertEquals("application/octet-stream", second.getType());
        shadowOf(activity).receiveResult(second, Activity.RESULT_CANCELED, null);
        await(() -> channel().replies.size() > before + 1);
        assertEquals("{\"id\":6,\"ok\":true,\"result\":false}", channel().replies.get(before + 1));

        // Undecodable data fails before any picker is started.
        JSONObject bad = ask("{\"id\":7,\"type\":\"saveFile\",\"name\":\"a\",\"data\":\"AAAAA\"}");
        assertEquals("\u0641\u0627\u06cc\u0644 \u0642\u0627\u0628\u0644 \u0630\u062e\u06cc\u0631\u0647 \u0646\u06cc\u0633\u062a.", bad.getString("error"));
        assertNull(nextStarted());
    }

    @Test
    public void calendarDataIsFirstOfferedToAViewer() throws Exception {
        // Calendar data is written to cache/shared and opened with ACTION_VIEW on that content
        // URI. The reply is true at once and no create-document request follows.
        assertTrue(ask("{\"id\":8,\"type\":\"saveFile\",\"name\":\"m.ics\",\"mime\":\"text/calendar;charset=utf-8\",\"data\":\"aGk=\"}").getBoolean("result"));
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/calendar", view.getType());
        assertEquals("content://ir.jalvorix.frame.files/shared/m.ics", view.getData().toString());
        assertNull(nextStarted());
    }

    @Test
    public void openExternalOpensOnlyAllowedSchemes() throws Exception {
        assertTrue(ask("{\"id\":1,\"type\":\"openExternal\",\"url\":\"https://example.org/a\"}").getBoolean("result"));
        Intent open = nextStarted();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://example.org/a", open.getDataString());
        assertTrue(open.hasCategory(Intent.CATEGORY_BROWSABLE));
        // javascript: is refused, and so is an uppercase HTTPS scheme, so the scheme check is
        // case-sensitive.
        assertFalse(ask("{\"id\":2,\"type\":\"openExternal\",\"url\":\"javascript:alert(1)\"}").getBoolean("result"));
        assertFalse(ask("{\"id\":3,\"type\":\"openExternal\",\"url\":\"HTTPS://example.org\"}").getBoolean("result"));
        assertNull(nextStarted());
    }

    @Test
    public void unknownOrUntrustedMessagesGetNoWork() throws Exception {
        // Unknown and missing types still get a reply that keeps the id.
        JSONObject unknown = ask("{\"id\":9,\"type\":\"format\"}");
        assertEquals(9, unknown.getInt("id"));
        assertEquals(NOT_SUPPORTED, unknown.getString("error"));
        assertEquals(NOT_SUPPORTED, ask("{\"id\":10}").getString("error"));

        int before = channel().replies.size();
        // Truncated JSON, a foreign origin and a false last argument each get no reply at all, not
        // even an error; after idle the reply count is unchanged.
        SupportLibReflectionUtil.postMessage(activity.webView, "{\"id\":1,\"type\":", ORIGIN, true);
        SupportLibReflectionUtil.postMessage(activity.webView, "{\"id\":2,\"type\":\"config\"}", "https://evil.example", true);
        SupportLibReflectionUtil.postMessage(activity.webView, "{\"id\":3,\"type\":\"config\"}", ORIGIN, false);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(before, channel().replies.size());

        try {
            // A binary payload is rejected inside postMessage itself: the support library throws
            // the exception checked below and no reply is sent.
            SupportLibReflectionUtil.postMessage(activity.webView, "{}".getBytes(StandardCharsets.UTF_8), ORIGIN, true);
            fail();
        } catch (IllegalStateException e) {
            assertEquals("Wrong data accessor type detected. ArrayBuffer expected, but got String", e.getMessage());
        }
        // None of these messages widened the channel; it still lists only ORIGIN.
        assertArrayEquals(new String[]{ORIGIN}, channel().origins);
    }
}
