/*
 * Names the provider features the program checks. Each constant's name is searched for in the
 * provider factory's feature list.
 */
package bridge;

import java.util.Arrays;

import org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil;

/** WebView provider features that the program checks before use. */
public enum FeatureFlags {
    WEB_MESSAGE_LISTENER,
    WEB_MESSAGE_ARRAY_BUFFER,
    PROVIDER_CACHE;

    public final boolean isSupported() {
        ProviderFactory factory = ProviderFactoryHolder.factory;
        // When no factory was loaded, every feature reports false.
        return factory != null
                && BoundaryInterfaceReflectionUtil.containsFeature(Arrays.asList(factory.getFeatureList()), name());
    }
}
