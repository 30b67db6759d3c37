/*
 * Wraps a CompatBridge listener in an InvocationHandler made by BoundaryInterfaceReflectionUtil.
 * Every reflective call from the WebView side reaches the listener unchanged.
 */
package support;

import bridge.CompatBridge;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

import org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil;

/** Hands the kind-0 listener to the WebView as the invocation handler it expects. */
public final class MessageListenerAdapter
implements InvocationHandler {
    public final InvocationHandler handler;

    public MessageListenerAdapter(CompatBridge listener) {
        this.handler = BoundaryInterfaceReflectionUtil.createInvocationHandlerFor(listener);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // proxy, method and args pass through as given, and any Throwable from the handler
        // propagates.
        return this.handler.invoke(proxy, method, args);
    }
}
