package bridge;

import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface;

/** The page's reply channel: posts a string message back to the frame that sent a message. */
public final class ReplyProxy {
    public final JsReplyProxyBoundaryInterface boundary;

    public ReplyProxy(JsReplyProxyBoundaryInterface boundary) {
        this.boundary = boundary;
    }

    public final void postMessage(String message) {
        this.boundary.postMessage(message);
    }
}
