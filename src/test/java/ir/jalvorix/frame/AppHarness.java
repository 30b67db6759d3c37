package ir.jalvorix.frame;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.content.FileProvider;

import app.update.ApiClient;

import java.util.Map;

import java.util.function.BooleanSupplier;

import org.chromium.support_lib_glue.SupportLibReflectionUtil;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import stubs.AndroidKeyStoreProvider;

/** Starts the app as a device would, with the WebView host and keystore stand-ins in place. */
public abstract class AppHarness {
    public static final String ORIGIN = "https://appassets.androidplatform.net";
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void installHosts() {
        SupportLibReflectionUtil.install();
        AndroidKeyStoreProvider.install();
        // FileProvider keeps the first paths it read, but each test here has its own cache dir.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    @After
    public void resetBaseUrl() {
        ApiClient.baseUrl = "https://service.example/api/";
    }

    protected MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    protected SupportLibReflectionUtil.Channel channel() {
        return SupportLibReflectionUtil.channels.get(activity.webView);
    }

    /** Posts a request as the page and returns the reply it gets. */
    protected JSONObject ask(String request) throws Exception {
        int before = channel().replies.size();
        SupportLibReflectionUtil.postMessage(activity.webView, request, ORIGIN, true);
        await(() -> channel().replies.size() > before);
        return new JSONObject(channel().replies.get(before));
    }

    /** Runs the main looper until the condition holds, while background work goes on. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(10);
        }
        fail("timed out");
    }
}
