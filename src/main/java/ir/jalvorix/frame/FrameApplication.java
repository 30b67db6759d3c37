/*
 * Turns off remote debugging of every WebView's page contents when the application process starts.
 */
package ir.jalvorix.frame;

import android.app.Application;
import android.webkit.WebView;

public final class FrameApplication extends Application {
	@Override
	public final void onCreate() {
		super.onCreate();
		WebView.setWebContentsDebuggingEnabled(false);
	}
}
