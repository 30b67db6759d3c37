/*
 * Checks the two ways launch can go. With a WebView provider the activity loads the bundled page
 * and opens the FrameNative channel for ORIGIN alone, with no dialog. With
 * ProviderFactoryHolder.factory cleared there is no WebView, only a dialog that cannot be
 * cancelled and whose positive button finishes the activity.
 */
package ir.jalvorix.frame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import bridge.ProviderFactoryHolder;
import bridge.ProviderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppHarness {
    @Test
    public void startLoadsTheBundledPageWithTheChannelForItsOriginOnly() {
        start();
        assertEquals(ORIGIN + "/assets/web/index.html", shadowOf(activity.webView).getLastLoadedUrl());
        assertEquals("FrameNative", channel().name);
        assertArrayEquals(new String[]{ORIGIN}, channel().origins);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void withoutAWebViewProviderTheAppAsksForAnUpdateAndCloses() {
        ProviderFactory factory = ProviderFactoryHolder.factory;
        // The factory is static and shared by later tests, so it is restored in finally even if
        // start throws.
        ProviderFactoryHolder.factory = null;
        try {
            start();
        } finally {
            ProviderFactoryHolder.factory = factory;
        }
        assertNull(activity.webView);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("\u0646\u06cc\u0627\u0632 \u0628\u0647 \u0628\u0647\u200c\u0631\u0648\u0632\u0631\u0633\u0627\u0646\u06cc WebView", shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's work is posted, so the looper must run before isFinishing is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
