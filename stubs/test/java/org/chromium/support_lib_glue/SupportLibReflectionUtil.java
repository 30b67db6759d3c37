// Stand-in for the Android System WebView's support-library glue (a host program, not rebuilt):
// the class a device's WebView offers through its class loader. It lists the features it offers,
// records the page channels that the app adds, and lets a test or the start post messages as the
// page would and read what the app posts back. It talks to the app only through the boundary
// interfaces and BoundaryInterfaceReflectionUtil.
package org.chromium.support_lib_glue;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewFactory;
import android.webkit.WebViewFactoryProvider;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;

import org.chromium.support_lib_boundary.WebMessageListenerBoundaryInterface;
import org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

public final class SupportLibReflectionUtil {
    public static final String[] FEATURES = {"WEB_MESSAGE_LISTENER", "WEB_MESSAGE_ARRAY_BUFFER"};
    /** The channel that each WebView's page was given, by WebView. */
    public static final Map<WebView, Channel> channels = new WeakHashMap<>();

    /** One addWebMessageListener call, and the messages posted back through its reply proxy. */
    public static final class Channel {
        public final String name;
        public final String[] origins;
        public final InvocationHandler listener;
        public final List<String> replies = new ArrayList<>();
        Object peer;

        Channel(String name, String[] origins, InvocationHandler listener) {
            this.name = name;
            this.origins = origins;
            this.listener = listener;
        }
    }

    private SupportLibReflectionUtil() {
    }

    /**
     * Makes WebView.getWebViewClassLoader() offer this class, as a device's WebView does, and
     * answers the WebView statics' parseFileChooserResult (a picked URI on RESULT_OK, else null).
     */
    public static void install() {
        ClassLoader loader = SupportLibReflectionUtil.class.getClassLoader();
        Object statics = Proxy.newProxyInstance(loader, new Class<?>[]{WebViewFactoryProvider.Statics.class},
                (proxy, method, args) -> method.getName().equals("parseFileChooserResult") && (int) args[0] == -1
                        && args[1] != null && ((Intent) args[1]).getData() != null ? new Uri[]{((Intent) args[1]).getData()} : null);
        Object provider = Proxy.newProxyInstance(loader, new Class<?>[]{WebViewFactoryProvider.class},
                (proxy, method, args) -> switch (method.getName()) {
                    case "getWebViewClassLoader" -> loader;
                    case "getStatics" -> statics;
                    default -> null;
                });
        ReflectionHelpers.setStaticField(ShadowWebView.class, "webViewFactoryProvider", provider);
        ReflectionHelpers.setStaticField(WebViewFactory.class, "sProviderInstance", provider);
    }

    public static InvocationHandler createWebViewProviderFactory() {
        return (proxy, method, args) -> switch (method.getName()) {
            case "getSupportedFeatures" -> FEATURES.clone();
            case "createWebView" -> provider((WebView) args[0]);
            default -> null;
        };
    }

    private static InvocationHandler provider(WebView view) {
        return (proxy, method, args) -> {
            if (method.getName().equals("addWebMessageListener")) {
                channels.put(view, new Channel((String) args[0], (String[]) args[1], (InvocationHandler) args[2]));
            }
            return null;
        };
    }

    /**
     * Posts data (a String, or a byte[] as an ArrayBuffer) to the app as the page at origin would,
     * from the main frame or a sub-frame. Replies arrive in the channel's replies.
     */
    public static void postMessage(WebView view, Object data, String origin, boolean mainFrame) {
        Channel channel = channels.get(view);
        InvocationHandler payload = (proxy, method, args) -> switch (method.getName()) {
            case "getType" -> data instanceof String ? 0 : 1;
            case "getAsString", "getAsArrayBuffer" -> data;
            default -> FEATURES.clone();
        };
        InvocationHandler message = (proxy, method, args) -> switch (method.getName()) {
            case "getData" -> data instanceof String ? data : null;
            case "getMessagePayload" -> payload;
            case "getPorts" -> new InvocationHandler[0];
            default -> FEATURES.clone();
        };
        InvocationHandler replyProxy = (proxy, method, args) -> {
            switch (method.getName()) {
                case "postMessage":
                    channel.replies.add((String) args[0]);
                    return null;
                case "getOrCreatePeer":
                    if (channel.peer == null) {
                        channel.peer = ((Callable<?>) args[0]).call();
                    }
                    return channel.peer;
                default:
                    return null;
            }
        };
        BoundaryInterfaceReflectionUtil.castToSuppLibClass(WebMessageListenerBoundaryInterface.class, channel.listener)
                .onPostMessage(view, message, Uri.parse(origin), mainFrame, replyProxy);
    }
}
