/*
 * Keeps one WebView's boundary provider in a single final field, set once when the wrapper is
 * built.
 */
package bridge;

import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;

/** The provider of one WebView. */
public final class WebViewProviderWrapper {
    public final WebViewProviderBoundaryInterface provider;

    public WebViewProviderWrapper(WebViewProviderBoundaryInterface provider) {
        this.provider = provider;
    }
}
