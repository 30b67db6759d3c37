package bridge;

import android.webkit.WebView;

import java.lang.reflect.InvocationHandler;

import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;
import org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil;

/**
 * The provider factory of the installed WebView, fetched once from the glue class that the WebView
 * offers through its class loader; null when there is none, and then no feature is supported.
 */
public final class ProviderFactoryHolder {
    public static ProviderFactory factory = load();

    private ProviderFactoryHolder() {
    }

    private static ProviderFactory load() {
        try {
            Class<?> glue = Class.forName("org.chromium.support_lib_glue.SupportLibReflectionUtil", false,
                    WebView.getWebViewClassLoader());
            InvocationHandler handler = (InvocationHandler) glue.getDeclaredMethod("createWebViewProviderFactory").invoke(null);
            // kind 1: the provider factory role
            return new CompatBridge(1, BoundaryInterfaceReflectionUtil.castToSuppLibClass(
                    WebViewProviderFactoryBoundaryInterface.class, handler));
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
