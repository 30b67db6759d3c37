/*
 * Adapts one object to many unrelated callback interfaces: each instance carries a kind code and a
 * single delegate, and most methods cast that delegate to the type they need, so an instance
 * answers only the methods that match how it was built. The largest path is onPostMessage, which
 * takes a WebView web message from the bundled app's main frame, parses it as a JSON request with
 * an id and a type, and routes it to save, share, copy, config, API, external-link or update-check
 * handling on MainActivity, answering through sendResult or sendError. Two static helpers give a
 * MIME type for a file name and a keystore-held AES session key. The remaining methods forward
 * WebView support-library factory calls, ContentInfo builder and getter calls, menu callbacks,
 * swipe dismissal and emoji loading to the delegate.
 */
package bridge;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.SystemClock;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.util.Base64;
import android.view.ContentInfo;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.ActionMenuView;
import androidx.emoji2.text.a0_2;
import androidx.emoji2.text.r_2;
import androidx.fragment.app.d0_2;
import androidx.fragment.app.v0_2;
import androidx.fragment.app.w_2;
import androidx.webkit.WebMessageCompat;

import com.google.android.material.behavior.SwipeDismissBehavior;

import ir.jalvorix.frame.MainActivity;

import app.update.ApiRequestTask;
import app.update.FileChooserResultHandler;
import app.update.UpdateInstaller;
import app.update.UpdateRequest;
import app.update.UpdateResultCallback;

import j.e0;
import j.g;
import j.x_2;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.net.URLConnection;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.NoSuchElementException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import k.f2_2;
import k.v2_2;
import k.y0_2;

import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface;
import org.chromium.support_lib_boundary.StaticsBoundaryInterface;
import org.chromium.support_lib_boundary.WebMessageBoundaryInterface;
import org.chromium.support_lib_boundary.WebMessageListenerBoundaryInterface;
import org.chromium.support_lib_boundary.WebMessagePayloadBoundaryInterface;
import org.chromium.support_lib_boundary.WebMessagePortBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface;
import org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil;
import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.Pair;
import kotlin.Result;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import tasks.DispatchTask;

/**
 * One class serves every interface listed here. Which methods are usable depends on the delegate's
 * runtime type, so calling a method on an instance built for another purpose ends in a
 * ClassCastException, or a NullPointerException when delegate was never set.
 */
public class CompatBridge
implements
WebMessageListenerBoundaryInterface,
androidx.emoji2.text.l_2,
r_2,
f0.a_2,
ProviderFactory,
f2_2,
j0.c_2,
j0.e_2,
x_2,
j.k_2,
y0_2,
k0.o_2 {

    /**
     * Set once by a constructor. Apart from the constructors' own switches, only toString reads
     * it. Values assigned in this class: 13 for message-port wrappers, 18 for the ClipData
     * constructor, 19 for a wrapped ContentInfo, 24 for the preferences store, and 29 for the map.
     */
    public final int kind;

    /**
     * Left public and mutable because the two-argument (int, boolean) constructor leaves it null
     * and callers assign it afterwards, as onPostMessage does for message ports.
     */
    public Object delegate;

    /**
     * Takes the delegate as given, with no check of its type against mode; the check happens at
     * the first cast inside a method.
     */
    public CompatBridge(int mode, Object delegate) {
        this.kind = mode;
        this.delegate = delegate;
    }

    /**
     * Any mode other than 24 keeps the application context rather than the given context, so the
     * instance never holds a reference to an activity passed in here.
     */
    public CompatBridge(Context context, int mode) {
        this.kind = mode;
        switch (mode) {
            case 24:
                // clearToken casts delegate to SharedPreferences, so it
                // works only on instances built with mode 24.
                this.delegate = context.getSharedPreferences("frame_session", Context.MODE_PRIVATE);
                return;
            default:
                this.delegate = context.getApplicationContext();
                return;
        }
    }

    /**
     * Mode 29 builds a LinkedHashMap with initial capacity 0, load factor 0.75 and accessOrder
     * true, so a get moves an entry to the end and iteration starts at the least recently accessed
     * key. Every other mode passes this instance to a new k0.g.
     */
    public CompatBridge(int mode) {
        this.kind = mode;
        switch (mode) {
            case 29:
                this.delegate = new LinkedHashMap<Object, Object>(0, 0.75f, true);
                return;
            default:
                this.delegate = new k0.g(this);
                return;
        }
    }

    /**
     * Because of erasure the cast to T does nothing at run time, so the original Throwable is
     * rethrown unchanged, checked or not, without a wrapper. The RuntimeException return type only
     * lets callers write "throw sneakyThrow(x)" so the compiler sees the path end.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Fixes kind to 18 whatever the caller wants; the delegate is whatever b2.e_2.e builds from
     * the clip and the source value.
     */
    public CompatBridge(ClipData clipData, int source) {
        this.kind = 18;
        this.delegate = b2.e_2.e(clipData, source);
    }

    /**
     * The getClass() call is there for its side effect: a null contentInfo throws
     * NullPointerException here instead of at a later cast.
     */
    public CompatBridge(ContentInfo contentInfo) {
        this.kind = 19;
        contentInfo.getClass();
        this.delegate = contentInfo;
    }

    /**
     * Leaves delegate null; the caller has to assign it before any method that casts delegate is
     * called.
     */
    public CompatBridge(int mode, boolean unused) {
        this.kind = mode;
    }

    // Falls back to a built-in extension table when the platform cannot guess the type.
    public static String getMimeType(String fileName) {
        // The platform guess wins whenever it gives a non-null type, so the table below is used
        // only for names it does not recognise.
        String mimeType = URLConnection.guessContentTypeFromName(fileName);
        if (mimeType == null) {
            // The last dot counts, so "a.tar.gz" gives "gz". A name without a dot,
            // or ending in one, has no match and ends as text/plain.
            int dotIndex = fileName.lastIndexOf('.');
            if (dotIndex != -1) {
                // Lowercasing lets "PHOTO.JPG" match "jpg". An empty extension, from a name like
                // "file.", matches nothing.
                String extension = fileName.substring(dotIndex + 1).toLowerCase();
                int index;
                // Two stages: this switch maps the extension to an index, and the next maps the
                // index to a type. Several indices share one type, e.g. "gz" gives 0 and "tgz"
                // gives 23, and both become application/gzip.
                switch (extension) {
                    case "gz":
                        index = 0;
                        break;
                    case "js":
                        index = 1;
                        break;
                    case "bmp":
                        index = 2;
                        break;
                    case "css":
                        index = 3;
                        break;
                    case "gif":
                        index = 4;
                        break;
                    case "htm":
                        index = 5;
                        break;
                    case "ico":
                        index = 6;
                        break;
                    case "jpg":
                        index = 7;
                        break;
                    case "m4a":
                        index = 8;
                        break;
                    case "m4v":
                        index = 9;
                        break;
                    case "mht":
                        index = 10;
                        break;
                    case "mjs":
                        index = 11;
                        break;
                    case "mp3":
                        index = 12;
                        break;
                    case "mp4":
                        index = 13;
                        break;
                    case "mpg":
                        index = 14;
                        break;
                    case "oga":
                        index = 15;
                        break;
                    case "ogg":
                        index = 16;
                        break;
                    case "ogm":
                        index = 17;
                        break;
                    case "ogv":
                        index = 18;
                        break;
                    case "pdf":
                        index = 19;
                        break;
                    case "pjp":
                        index = 20;
                        break;
                    case "png":
                        index = 21;
                        break;
                    case "svg":
                        index = 22;
                        break;
                    case "tgz":
                        index = 23;
                        break;
                    case "tif":
                        index = 24;
                        break;
                    case "wav":
                        index = 25;
                        break;
                    case "xht":
                        index = 26;
                        break;
                    case "xml":
                        index = 27;
                        break;
                    case "zip":
                        index = 28;
                        break;
                    case "apng":
                        index = 29;
                        break;
                    case "flac":
                        index = 30;
                        break;
                    case "html":
                        index = 31;
                        break;
                    case "jfif":
                        index = 32;
                        break;
                    case "jpeg":
                        index = 33;
                        break;
                    case "json":
                        index = 34;
                        break;
                    case "mpeg":
                        index = 35;
                        break;
                    case "opus":
                        index = 36;
                        break;
                    case "shtm":
                        index = 37;
                        break;
                    case "svgz":
                        index = 38;
                        break;
                    case "tiff":
                        index = 39;
                        break;
                    case "wasm":
                        index = 40;
                        break;
                    case "webm":
                        index = 41;
                        break;
                    case "webp":
                        index = 42;
                        break;
                    case "woff":
                        index = 43;
                        break;
                    case "xhtm":
                        index = 44;
                        break;
                    case "ehtml":
                        index = 45;
                        break;
                    case "mhtml":
                        index = 46;
                        break;
                    case "pjpeg":
                        index = 47;
                        break;
                    case "shtml":
                        index = 48;
                        break;
                    case "xhtml":
                        index = 49;
                        break;
                    default:
                        index = -1;
                        break;
                }
                // Index -1, from an unlisted extension, reaches the default and leaves mimeType
                // null.
                switch (index) {
                    case 0:
                    case 23:
                        mimeType = "application/gzip";
                        break;
                    case 1:
                    case 11:
                        mimeType = "text/javascript";
                        break;
                    case 2:
                        mimeType = "image/bmp";
                        break;
                    case 3:
                        mimeType = "text/css";
                        break;
                    case 4:
                        mimeType = "image/gif";
                        break;
                    case 5:
                    case 31:
                    case 37:
                    case 45:
                    case 48:
                        mimeType = "text/html";
                        break;
                    case 6:
                        mimeType = "image/x-icon";
                        break;
                    case 7:
                    case 20:
                    case 32:
                    case 33:
                    case 47:
                        mimeType = "image/jpeg";
                        break;
                    case 8:
                        mimeType = "audio/x-m4a";
                        break;
                    case 9:
                    case 13:
                        mimeType = "video/mp4";
                        break;
                    case 10:
                    case 46:
                        mimeType = "multipart/related";
                        break;
                    case 12:
                        mimeType = "audio/mpeg";
                        break;
                    case 14:
                    case 35:
                        mimeType = "video/mpeg";
                        break;
                    case 15:
                    case 16:
                    case 36:
                        mimeType = "audio/ogg";
                        break;
                    case 17:
                    case 18:
                        mimeType = "video/ogg";
                        break;
                    case 19:
                        mimeType = "application/pdf";
                        break;
                    case 21:
                        mimeType = "image/png";
                        break;
                    case 22:
                    case 38:
                        mimeType = "image/svg+xml";
                        break;
                    case 24:
                    case 39:
                        mimeType = "image/tiff";
                        break;
                    case 25:
                        mimeType = "audio/wav";
                        break;
                    case 26:
                    case 44:
                    case 49:
                        mimeType = "application/xhtml+xml";
                        break;
                    case 27:
                        mimeType = "text/xml";
                        break;
                    case 28:
                        mimeType = "application/zip";
                        break;
                    case 29:
                        mimeType = "image/apng";
                        break;
                    case 30:
                        mimeType = "audio/flac";
                        break;
                    case 34:
                        mimeType = "application/json";
                        break;
                    case 40:
                        mimeType = "application/wasm";
                        break;
                    case 41:
                        mimeType = "video/webm";
                        break;
                    case 42:
                        mimeType = "image/webp";
                        break;
                    case 43:
                        mimeType = "application/font-woff";
                        break;
                    default:
                        mimeType = null;
                        break;
                }
            } else {
                mimeType = null;
            }
        }
        // Both an unmatched extension and a name without a dot end here, so the method never
        // returns null for a non-null name.
        if (mimeType == null) {
            return "text/plain";
        }
        return mimeType;
    }

    /**
     * Looks for an existing key under the fixed alias and reuses it, so every call in one
     * installation returns the same key once it has been created.
     */
    public static SecretKey getOrCreateSessionKey() throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        SecretKey existingKey = null;
        // The keystore has to be loaded before getKey, or the KeyStore methods throw
        // KeyStoreException. The Android keystore takes no load parameter, hence null.
        keyStore.load(null);
        Key storedKey = keyStore.getKey("frame_session_key", null);
        // An entry that is missing, or that is not a SecretKey, gives null here and leads to a new
        // key being generated under the same alias.
        if (storedKey instanceof SecretKey) {
            existingKey = (SecretKey) storedKey;
        }
        if (existingKey != null) {
            return existingKey;
        }
        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
        // The key encrypts and decrypts. It is 256-bit AES, usable only in GCM
        // mode without padding.
        keyGenerator.init(new KeyGenParameterSpec.Builder("frame_session_key", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT).setBlockModes("GCM")
                .setEncryptionPaddings("NoPadding").setKeySize(256).build());
        SecretKey generatedKey = keyGenerator.generateKey();
        // Throws NullPointerException with this message if the generator returns null, instead of
        // returning null to the caller.
        Intrinsics.checkNotNullExpressionValue(generatedKey, "generateKey(...)");
        return generatedKey;
    }

    /**
     * Never handles anything: it always returns false whatever the arguments.
     */
    public boolean handleBundle(int virtualViewId, int action, Bundle arguments) {
        return false;
    }

    /**
     * For an e0 menu, calls c(false) on the result of z.k() first, then passes the event on to the
     * presenter's callback j when one is set. The delegate has to be a k.k_2.
     */
    @Override
    public void onMenuModeChange(j.m_2 menu, boolean allMenusAreClosing) {
        if (menu instanceof e0) {
            ((e0) menu).z.k().c(false);
        }
        x_2 callback = ((k.k_2) this.delegate).j;
        if (callback != null) {
            callback.onMenuModeChange(menu, allMenusAreClosing);
        }
    }

    /**
     * Returns the bridge itself rather than the delegate.
     */
    @Override
    public Object b() {
        return this;
    }

    /**
     * Builds the delegate, which must be a ContentInfo.Builder, and wraps the resulting
     * ContentInfo in a new kind-19 bridge, so the getters below work on the result.
     */
    @Override
    public j0.f_2 build() {
        return new j0.f_2(new CompatBridge(((ContentInfo.Builder) this.delegate).build()));
    }

    /**
     * Needs a kind-19 instance, whose delegate is a ContentInfo.
     */
    @Override
    public ClipData getClip2() {
        return ((ContentInfo) this.delegate).getClip();
    }

    /**
     * The factory gives back an untyped handler, and castToSuppLibClass wraps it in a proxy for
     * the boundary interface so its methods can be called directly.
     */
    @Override
    public WebViewProviderBoundaryInterface createWebView(WebView webView) {
        return (WebViewProviderBoundaryInterface) BoundaryInterfaceReflectionUtil.castToSuppLibClass(WebViewProviderBoundaryInterface.class,
                ((WebViewProviderFactoryBoundaryInterface) this.delegate).createWebView(webView));
    }

    /**
     * The delegate has to be a SwipeDismissBehavior. Nothing moves unless behavior.r(view) returns
     * true, and the return value tells the caller whether the view was dismissed.
     */
    @Override
    public boolean dismissToEdge(View view) {
        SwipeDismissBehavior behavior = (SwipeDismissBehavior) this.delegate;
        if (behavior.r(view)) {
            boolean rtl = view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
            int direction = behavior.d;
            // The view moves left by its full width when direction is 0
            // in RTL or 1 in LTR, and right otherwise. Example: width 300, direction 0, LTR gives
            // an offset of +300.
            view.offsetLeftAndRight(direction == 0 && rtl || direction == 1 && !rtl ? -view.getWidth() : view.getWidth());
            // After the move the view is also fully transparent, so it is hidden even when the
            // offset leaves part of it on screen.
            view.setAlpha(0.0f);
            return true;
        }
        return false;
    }

    /**
     * Removes only the runnables posted with this menu as the token, which is how scheduleMenuItem
     * posts them, so work queued for other menus stays pending.
     */
    @Override
    public void cancelMenuCallbacks(j.m_2 menu, MenuItem menuItem) {
        ((g) this.delegate).k_3.removeCallbacksAndMessages(menu);
    }

    /**
     * Asks the delegate factory for its features, unlike getSupportedFeatures, which returns a
     * fixed list.
     */
    @Override
    public String[] getFeatureList() {
        return ((WebViewProviderFactoryBoundaryInterface) this.delegate).getSupportedFeatures();
    }

    /**
     * Ignores the value, so the source stays whatever it was.
     */
    @Override
    public void setSourceCompat(int value) {
    }

    @Override
    public StaticsBoundaryInterface getStatics() {
        return (StaticsBoundaryInterface) BoundaryInterfaceReflectionUtil.castToSuppLibClass(StaticsBoundaryInterface.class,
                ((WebViewProviderFactoryBoundaryInterface) this.delegate).getStatics());
    }

    /**
     * Fixed list, independent of the delegate. It includes the array-buffer feature that
     * onPostMessage tests before reading typed payloads.
     */
    @Override
    public String[] getSupportedFeatures() {
        return new String[]{"WEB_MESSAGE_LISTENER", "WEB_MESSAGE_ARRAY_BUFFER"};
    }

    @Override
    public WebkitToCompatConverterBoundaryInterface getWebkitToCompatConverter() {
        return (WebkitToCompatConverterBoundaryInterface) BoundaryInterfaceReflectionUtil.castToSuppLibClass(WebkitToCompatConverterBoundaryInterface.class,
                ((WebViewProviderFactoryBoundaryInterface) this.delegate).getWebkitToCompatConverter());
    }

    /**
     * Compares the text from start up to end with the delegate string. On a match it keeps the low
     * two bits of rasterizer.c, sets bit 2 and clears the rest: c = 9 (binary 1001) becomes 1 | 4
     * = 5. It then returns false; on no match it returns true and leaves c alone.
     */
    @Override
    public boolean h(CharSequence charSequence, int start, int end, a0_2 rasterizer) {
        if (TextUtils.equals(charSequence.subSequence(start, end), (String) this.delegate)) {
            rasterizer.c = rasterizer.c & 3 | 4;
            return false;
        }
        return true;
    }

    /**
     * Returns false at once for the presenter's own menu h. The two getClass() calls act as null
     * checks on the menu's A field and on the presenter before the callback is asked.
     */
    @Override
    public boolean onSubMenuSelected(j.m_2 menu) {
        k.k_2 presenter = (k.k_2) this.delegate;
        if (menu == presenter.h) {
            return false;
        }
        ((e0) menu).A.getClass();
        presenter.getClass();
        x_2 callback = presenter.j;
        if (callback != null) {
            return callback.onSubMenuSelected(menu);
        }
        return false;
    }

    /**
     * The delegate has to be an ActionMenuView; when its z is null the call does nothing.
     */
    @Override
    public void dismissMenu(j.m_2 menu) {
        v2_2 menuCallback = ((ActionMenuView) this.delegate).z;
        if (menuCallback != null) {
            menuCallback.j(menu);
        }
    }

    /**
     * Cancels everything pending on the handler (a null token matches all), then finds the menu in
     * popup.m by identity. A menu that is absent stops here with nothing scheduled.
     */
    @Override
    public void scheduleMenuItem(j.m_2 menu, j.o_2 item) {
        g popup = (g) this.delegate;
        Handler handler = popup.k_3;
        handler.removeCallbacksAndMessages(null);
        ArrayList menuInfos = popup.m;
        int size = menuInfos.size();
        int index = 0;
        while (true) {
            if (index >= size) {
                index = -1;
                break;
            }
            if (menu == ((j.f_2) menuInfos.get(index)).b) {
                break;
            }
            index++;
        }
        if (index == -1) {
            return;
        }
        // Moves to the entry after the match. With three entries and the menu at index 2, the
        // index becomes 3, past the end, so nextInfo is null.
        index++;
        j.f_2 nextInfo = index < menuInfos.size() ? (j.f_2) menuInfos.get(index) : null;
        // Runs 200 ms later by the uptime clock and uses the menu as the token, so
        // cancelMenuCallbacks for that menu can still remove it before then.
        handler.postAtTime(new j.e_2(this, nextInfo, item, menu), menu, SystemClock.uptimeMillis() + 200L);
    }

    /**
     * The pool has no core threads and at most one worker, with an unbounded queue, so tasks run
     * one at a time in order. allowCoreThreadTimeOut lets the single thread end after 15 idle
     * seconds.
     */
    @Override
    public void l(c3.b_2 loaderCallback) {
        androidx.emoji2.text.a_2 threadFactory = new androidx.emoji2.text.a_2("EmojiCompatInitializer");
        ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 15L, TimeUnit.SECONDS, new LinkedBlockingDeque(), threadFactory);
        executor.allowCoreThreadTimeOut(true);
        executor.execute(new androidx.emoji2.text.n_2(this, loaderCallback, executor, 0));
    }

    /**
     * Returns true as soon as any entry reports a.o() as true. The list is a CopyOnWriteArrayList,
     * so the loop reads a snapshot and does not fail if the list changes during the scan.
     */
    @Override
    public boolean hasActiveMenuItem(j.m_2 menu, MenuItem menuItem) {
        k.n_2 listener = ((ActionMenuView) this.delegate).E;
        if (listener != null) {
            for (d0_2 entry : (CopyOnWriteArrayList<d0_2>) ((v2_2) listener).f.L.c) {
                if (entry.a.o()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Needs a ContentInfo delegate, as the other kind-19 getters do.
     */
    @Override
    public int getFlags2() {
        return ((ContentInfo) this.delegate).getFlags();
    }

    /**
     * Hands back the wrapped platform object itself, not a copy.
     */
    @Override
    public ContentInfo unwrapContentInfo() {
        return (ContentInfo) this.delegate;
    }

    /**
     * The delegate has to be a v0_2.
     */
    @Override
    public void onCancel() {
        ((v0_2) this.delegate).a();
    }

    /**
     * Any Throwable raised while the message is handled, checked or not, leaves this method
     * unchanged through sneakyThrow. That includes a wrong delegate type and the
     * IllegalStateException for non-string payloads.
     */
    @Override
    public void onPostMessage(WebView view, InvocationHandler message, Uri sourceOrigin, boolean isMainFrame, InvocationHandler replyProxy) {
        try {
            WebMessageBoundaryInterface webMessage = (WebMessageBoundaryInterface) BoundaryInterfaceReflectionUtil.castToSuppLibClass(WebMessageBoundaryInterface.class,
                    message);
            InvocationHandler[] ports = webMessage.getPorts();
            CompatBridge[] portWrappers = new CompatBridge[ports.length];
            for (int i = 0; i < ports.length; i++) {
                InvocationHandler port = ports[i];
                // Each port gets a kind-13 bridge built with the constructor that leaves delegate
                // null, and the proxied port is assigned to it right after.
                CompatBridge portWrapper = new CompatBridge(13, false);
                portWrapper.delegate = (WebMessagePortBoundaryInterface) BoundaryInterfaceReflectionUtil.castToSuppLibClass(WebMessagePortBoundaryInterface.class, port);
                portWrappers[i] = portWrapper;
            }
            WebMessageCompat messageCompat;
            // When typed payloads are supported, type 0 is read as a string and type 1 as an array
            // buffer. Any other type gives null, and the message is then dropped with no reply.
            // Otherwise the message is read as plain string data.
            if (FeatureFlags.WEB_MESSAGE_ARRAY_BUFFER.isSupported()) {
                WebMessagePayloadBoundaryInterface payload = (WebMessagePayloadBoundaryInterface) BoundaryInterfaceReflectionUtil.castToSuppLibClass(WebMessagePayloadBoundaryInterface.class,
                        webMessage.getMessagePayload());
                int type = payload.getType();
                if (type != 0) {
                    if (type != 1) {
                        messageCompat = null;
                    } else {
                        messageCompat = new WebMessageCompat(payload.getAsArrayBuffer());
                    }
                } else {
                    messageCompat = new WebMessageCompat(payload.getAsString());
                }
            } else {
                messageCompat = new WebMessageCompat(webMessage.getData());
            }
            if (messageCompat != null) {
                JsReplyProxyBoundaryInterface replyBoundary = (JsReplyProxyBoundaryInterface) BoundaryInterfaceReflectionUtil.castToSuppLibClass(JsReplyProxyBoundaryInterface.class,
                        replyProxy);
                // getOrCreatePeer reuses the ReplyProxy already attached to this boundary object
                // and runs the lambda only when there is none, so repeated messages from one frame
                // share one proxy.
                ReplyProxy proxy = (ReplyProxy) replyBoundary.getOrCreatePeer(() -> new ReplyProxy(replyBoundary));
                MainActivity activity = ((FileChooserResultHandler) this.delegate).activity;
                Intrinsics.checkNotNullParameter(view, "<unused var>");
                Intrinsics.checkNotNullParameter(sourceOrigin, "origin");
                Intrinsics.checkNotNullParameter(proxy, "proxy");
                // Only the bundled app's main frame may talk to the bridge.
                if (isMainFrame && Intrinsics.areEqual(sourceOrigin.getHost(), "appassets.androidplatform.net")) {
                    // The activity's proxy is replaced on every accepted message, before the
                    // payload type or JSON is checked.
                    activity.replyProxy = proxy;
                    int dataType = messageCompat.getType();
                    // An array-buffer payload throws IllegalStateException here, and it leaves the
                    // method through the outer catch instead of getting an error reply.
                    if (dataType != 0) {
                        throw new IllegalStateException(new StringBuilder("Wrong data accessor type detected. ")
                                .append(dataType != 0 ? dataType != 1 ? "Unknown" : "ArrayBuffer" : "String")
                                .append(" expected, but got ").append("String").toString());
                    }
                    String data = messageCompat.getData();
                    if (data != null) {
                        Object parsed;
                        try {
                            parsed = new JSONObject(data);
                        } catch (Throwable e) {
                            parsed = new Result.Failure(e);
                        }
                        // Text that is not valid JSON becomes a Failure and then null, and the
                        // message is ignored with no reply, since no id could be read.
                        JSONObject request = (JSONObject) (parsed instanceof Result.Failure ? null : parsed);
                        if (request != null) {
                            // A missing or non-numeric "id" gives 0, so replies then go to request
                            // 0.
                            int requestId = request.optInt("id");
                            // optString gives an empty string for a missing key. That matches no
                            // case and ends in the error reply after the switch.
                            String type = request.optString("type");
                            if (type != null) {
                                String mimeType = "application/octet-stream";
                                // The switch is on the hash, and each case confirms the match with
                                // equals. A string that shares a hash but differs breaks out to
                                // the error reply after the switch.
                                switch (type.hashCode()) {
                                    case -2073025383:
                                        {
                                            if (!type.equals("saveFile")) {
                                                break;
                                            }
                                            String name = request.optString("name");
                                            Intrinsics.checkNotNullExpressionValue(name, "optString(...)");
                                            // The requested name passes through safeFileName
                                            // before it is used, both for the cache file and for
                                            // the title of the save dialog.
                                            String fileName = MainActivity.safeFileName(name);
                                            String requestedMime = request.optString("mime");
                                            // A missing or blank "mime" keeps
                                            // application/octet-stream.
                                            if (!StringsKt.isBlank(requestedMime)) {
                                                mimeType = requestedMime;
                                            }
                                            // Parameters are dropped before the type
                                            // reaches an intent, e.g. "text/calendar;
                                            // charset=utf-8" becomes "text/calendar", which is
                                            // what the comparison below expects.
                                            int separatorIndex = mimeType.indexOf(';');
                                            if (separatorIndex != -1) {
                                                mimeType = mimeType.substring(0, separatorIndex);
                                                Intrinsics.checkNotNullExpressionValue(mimeType, "substring(...)");
                                            }
                                            Object decoded;
                                            try {
                                                // Base64.decode throws IllegalArgumentException on
                                                // bad input. That is caught here and turned into
                                                // null, and the request gets an error reply instead
                                                // of failing.
                                                decoded = Base64.decode(request.optString("data"), Base64.DEFAULT);
                                            } catch (Throwable e) {
                                                decoded = new Result.Failure(e);
                                            }
                                            byte[] bytes = (byte[]) (decoded instanceof Result.Failure ? null : decoded);
                                            if (bytes == null) {
                                                activity.sendError("\u0641\u0627\u06cc\u0644 \u0642\u0627\u0628\u0644 \u0630\u062e\u06cc\u0631\u0647 \u0646\u06cc\u0633\u062a.",
                                                        requestId);
                                                return;
                                            }
                                            // Calendar data is first offered to a viewer. The flag
                                            // is FLAG_GRANT_READ_URI_PERMISSION, so the viewer can
                                            // read the cache file. If no app handles the intent,
                                            // the cache file is left written and the request falls
                                            // through to the save dialog.
                                            if (mimeType.equals("text/calendar")) {
                                                Uri fileUri = activity.writeCacheFile(fileName, bytes);
                                                Intent intent = new Intent("android.intent.action.VIEW")
                                                        .setDataAndType(fileUri, mimeType).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                Intrinsics.checkNotNullExpressionValue(intent, "addFlags(...)");
                                                try {
                                                    activity.startActivity(intent);
                                                    activity.sendResult(requestId, Boolean.TRUE);
                                                    return;
                                                } catch (ActivityNotFoundException e) {
                                                }
                                            }
                                            // No result is sent on this path. The id and bytes
                                            // wait in pendingSave while the document-creation
                                            // screen is open.
                                            activity.pendingSave = new Pair<>(requestId, bytes);
                                            // CREATE_DOCUMENT with the OPENABLE category asks the
                                            // user where to store a new document of this type, and
                                            // suggests fileName as its title.
                                            Intent intent = new Intent("android.intent.action.CREATE_DOCUMENT")
                                                    .addCategory("android.intent.category.OPENABLE").setType(mimeType)
                                                    .putExtra("android.intent.extra.TITLE", fileName);
                                            Intrinsics.checkNotNullExpressionValue(intent, "putExtra(...)");
                                            activity.saveLauncher.launch(intent);
                                            return;
                                        }
                                    case -1354792126:
                                        {
                                            if (!type.equals("config")) {
                                                break;
                                            }
                                            JSONObject config = new JSONObject()
                                                    .put("origin", "https://app.gallery.example")
                                                    .put("versionName", "1.0.4").put("versionCode", 5);
                                            // With updater unset, the request ends in
                                            // UninitializedPropertyAccessException, which leaves
                                            // through the outer catch with no reply.
                                            UpdateInstaller updater = activity.updater;
                                            if (updater == null) {
                                                Intrinsics.throwUninitializedPropertyAccessException("updater");
                                                throw null;
                                            }
                                            // JSONObject.put returns the same object, so result is
                                            // config with "channel" added.
                                            JSONObject result = config.put("channel", updater.store.channel);
                                            Intrinsics.checkNotNullExpressionValue(result, "put(...)");
                                            activity.sendResult(requestId, result);
                                            return;
                                        }
                                    case 96794:
                                        {
                                            if (!type.equals("api")) {
                                                break;
                                            }
                                            String path = request.optString("path");
                                            // The method defaults to GET. isNull is true both for
                                            // a missing "body" and for a JSON null, and both give
                                            // a null body.
                                            String method = request.optString("method", "GET");
                                            String body = request.isNull("body") ? null : request.optString("body");
                                            // The request runs on the activity's executor, off this thread,
                                            // and the task itself is given the id to reply with.
                                            activity.executor.execute(new ApiRequestTask(activity, path, method, body, requestId));
                                            return;
                                        }
                                    case 3059573:
                                        if (!type.equals("copy")) {
                                            break;
                                        }
                                        // The text comes from optString, so a missing "text"
                                        // copies an empty string. Success is reported right after
                                        // setting the clip.
                                        activity.getSystemService(ClipboardManager.class)
                                                .setPrimaryClip(ClipData.newPlainText("\u0641\u0631\u06cc\u0645",
                                                request.optString("text")));
                                        activity.sendResult(requestId, Boolean.TRUE);
                                        return;
                                    case 109400031:
                                        {
                                            if (!type.equals("share")) {
                                                break;
                                            }
                                            JSONArray files = request.optJSONArray("files");
                                            // A missing "files" array gives an empty one, and the
                                            // request becomes a text-only share.
                                            JSONArray fileArray = files == null ? new JSONArray() : files;
                                            ArrayList<Uri> uris = new ArrayList<>();
                                            int length = fileArray.length();
                                            String shareType = null;
                                            for (int i = 0; i < length; i++) {
                                                JSONObject file = fileArray.getJSONObject(i);
                                                Object decoded;
                                                try {
                                                    decoded = Base64.decode(file.optString("data"), Base64.DEFAULT);
                                                } catch (Throwable e) {
                                                    decoded = new Result.Failure(e);
                                                }
                                                if (decoded instanceof Result.Failure) {
                                                    decoded = null;
                                                }
                                                byte[] bytes = (byte[]) decoded;
                                                // The first file that fails to decode stops the
                                                // whole share with an error reply. Files written to
                                                // the cache before it stay there.
                                                if (bytes == null) {
                                                    activity.sendError("\u0641\u0627\u06cc\u0644 \u0642\u0627\u0628\u0644 \u0627\u0634\u062a\u0631\u0627\u06a9 \u0646\u06cc\u0633\u062a.",
                                                            requestId);
                                                    return;
                                                }
                                                String name = file.optString("name");
                                                Intrinsics.checkNotNullExpressionValue(name, "optString(...)");
                                                uris.add(activity.writeCacheFile(MainActivity.safeFileName(name), bytes));
                                                String fileMime = file.optString("mime");
                                                if (StringsKt.isBlank(fileMime)) {
                                                    fileMime = "application/octet-stream";
                                                }
                                                if (shareType != null && !shareType.equals(fileMime)) {
                                                    fileMime = "*/*";
                                                }
                                                shareType = fileMime;
                                            }
                                            String text = request.optString("text");
                                            Intent intent;
                                            // Two or more files use SEND_MULTIPLE with a list of
                                            // streams, one file uses SEND with a single stream,
                                            // and no files uses a plain-text SEND.
                                            if (uris.size() > 1) {
                                                intent = new Intent("android.intent.action.SEND_MULTIPLE")
                                                        .putParcelableArrayListExtra("android.intent.extra.STREAM",
                                                        uris).setType(shareType);
                                            } else if (uris.size() == 1) {
                                                intent = new Intent("android.intent.action.SEND")
                                                        .putExtra("android.intent.extra.STREAM",
                                                        (Parcelable) uris.get(0)).setType(shareType);
                                            } else {
                                                intent = new Intent("android.intent.action.SEND").setType("text/plain");
                                            }
                                            Intrinsics.checkNotNull(text);
                                            if (!StringsKt.isBlank(text)) {
                                                intent.putExtra("android.intent.extra.TEXT", text);
                                            }
                                            // The read grant covers the stream URIs.
                                            // Receivers that read ClipData rather than the extra
                                            // get the grant through the clip set below.
                                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            // Grant read access to every shared file through the clip data.
                                            if (!uris.isEmpty()) {
                                                // newUri asks the content resolver for the first
                                                // URI's type. The remaining URIs are added as extra
                                                // items so that the clip covers every file.
                                                ClipData clipData = ClipData.newUri(activity.getContentResolver(), "frame",
                                                        uris.get(0));
                                                // rest holds every URI after the first. With three
                                                // URIs, remaining is 2, and the loop copies indices
                                                // 1 and 2.
                                                int remaining = uris.size() - 1;
                                                Iterable rest;
                                                if (remaining <= 0) {
                                                    rest = CollectionsKt.emptyList();
                                                } else if (remaining == 1) {
                                                    if (uris.isEmpty()) {
                                                        throw new NoSuchElementException("List is empty.");
                                                    }
                                                    rest = CollectionsKt.listOf(uris.get(uris.size() - 1));
                                                } else {
                                                    ArrayList<Uri> restList = new ArrayList<>(remaining);
                                                    int size = uris.size();
                                                    for (int i = 1; i < size; i++) {
                                                        restList.add(uris.get(i));
                                                    }
                                                    rest = restList;
                                                }
                                                for (Uri uri : (Iterable<Uri>) rest) {
                                                    clipData.addItem(new ClipData.Item(uri));
                                                }
                                                intent.setClipData(clipData);
                                            }
                                            try {
                                                // Success is reported once the chooser opens, not
                                                // when the user picks a target. Only a missing
                                                // chooser activity gives the error reply.
                                                activity.startActivity(Intent.createChooser(intent,
                                                        "\u0627\u0631\u0633\u0627\u0644 \u0628\u0627"));
                                                activity.sendResult(requestId, Boolean.TRUE);
                                                return;
                                            } catch (ActivityNotFoundException e) {
                                                activity.sendError("\u0628\u0631\u0646\u0627\u0645\u0647\u200c\u0627\u06cc \u0628\u0631\u0627\u06cc \u0627\u0634\u062a\u0631\u0627\u06a9\u200c\u06af\u0630\u0627\u0631\u06cc \u067e\u06cc\u062f\u0627 \u0646\u0634\u062f.",
                                                        requestId);
                                                return;
                                            }
                                        }
                                    case 667550773:
                                        {
                                            if (!type.equals("openExternal")) {
                                                break;
                                            }
                                            // Uri.parse does not validate its input; a missing
                                            // "url" parses the empty string. Whatever
                                            // openExternalLink returns is sent back as the result.
                                            Uri uri = Uri.parse(request.optString("url"));
                                            Intrinsics.checkNotNullExpressionValue(uri, "parse(...)");
                                            activity.sendResult(requestId, activity.openExternalLink(uri));
                                            return;
                                        }
                                    case 821765105:
                                        {
                                            if (!type.equals("checkUpdate")) {
                                                break;
                                            }
                                            UpdateInstaller updater = activity.updater;
                                            if (updater == null) {
                                                Intrinsics.throwUninitializedPropertyAccessException("updater");
                                                throw null;
                                            }
                                            // No reply is sent here. The request id and activity
                                            // travel in UpdateRequest through UpdateResultCallback
                                            // to a DispatchTask with code 5 on the updater's
                                            // executor.
                                            UpdateRequest updateRequest = new UpdateRequest(requestId, activity);
                                            UpdateResultCallback resultCallback = new UpdateResultCallback(updateRequest, updater);
                                            updater.executor.execute(new DispatchTask(updater, resultCallback, 5));
                                            return;
                                        }
                                    default:
                                        break;
                                }
                            }
                            // Reached for an unknown or missing type, and when a case's equals
                            // check fails.
                            activity.sendError("\u062f\u0631\u062e\u0648\u0627\u0633\u062a \u067e\u0634\u062a\u06cc\u0628\u0627\u0646\u06cc \u0646\u0645\u06cc\u200c\u0634\u0648\u062f.",
                                    requestId);
                        }
                    }
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Ignores the value; the builder's flags are set through setFlags instead.
     */
    @Override
    public void setLinkFlags(int value) {
    }

    /**
     * Like the other builder setters, needs a ContentInfo.Builder delegate and hands the work to
     * b2.e_2.
     */
    @Override
    public void setLinkUri(Uri uri) {
        b2.e_2.k((ContentInfo.Builder) this.delegate, uri);
    }

    @Override
    public int getSource2() {
        return ((ContentInfo) this.delegate).getSource();
    }

    /**
     * Ignores both arguments.
     */
    @Override
    public void setScale(int position, float offset) {
    }

    @Override
    public void setExtras(Bundle bundle) {
        b2.e_2.l((ContentInfo.Builder) this.delegate, bundle);
    }

    @Override
    public void setFlags(int flags) {
        b2.e_2.j((ContentInfo.Builder) this.delegate, flags);
    }

    /**
     * Only kind 19 prints the wrapped ContentInfo; every other kind uses Object's default
     * class-and-hash form.
     */
    @Override
    public String toString() {
        switch (this.kind) {
            case 19:
                return "ContentInfoCompat{" + (ContentInfo) this.delegate + "}";
            default:
                return super.toString();
        }
    }

    /**
     * Synchronized on this instance, so two calls on one bridge do not overlap. commit writes to
     * disk before returning; its boolean result is discarded.
     */
    public synchronized void clearToken() {
        ((SharedPreferences) this.delegate).edit().remove("token").commit();
    }

    /**
     * Always returns null for any id.
     */
    public k0.f_2 getRemotePolicy(int virtualViewId) {
        return null;
    }

    /**
     * Always returns null whatever the focus value.
     */
    public k0.f_2 getSessionPolicy(int focus) {
        return null;
    }

    /**
     * The delegate has to be a w_2; the call goes on to L() on its o field.
     */
    public void flushPending() {
        ((w_2) this.delegate).o.L();
    }

}
