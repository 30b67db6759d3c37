/*
 * Hosts a single full-screen WebView that loads a bundled page from the appassets https origin,
 * where /assets/ paths are served by an asset handler, and gives only that origin a FrameNative
 * message channel. Replies to the page are JSON objects carrying the request id and an ok flag;
 * sendResult and sendError build them and post their delivery to the UI thread. onCreate builds
 * the update installer and api client before it checks WebView support, so onResume and onDestroy
 * can use the updater even when setup stopped early and webView is still null. The activity also
 * opens allowlisted external links and writes shared files to a cache folder behind a content URI.
 * It checks for updates on a fresh start, retries a pending install on resume, shuts its executors
 * down in onDestroy and forces an fa-IR locale.
 */
package ir.jalvorix.frame;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import tasks.DispatchTask;

import insets.InsetsCallback;

import bridge.CompatBridge;
import bridge.FeatureFlags;
import bridge.ProviderFactoryHolder;
import bridge.WebViewProviderWrapper;
import bridge.ReplyProxy;

import support.MessageListenerAdapter;

import base.DialogBuilder;
import base.DialogParams;

import webassets.AssetPathHandler;
import webassets.ProviderCache;
import webassets.WebPathHandler;

import routing.PathMatcher;

import views.InsetsSupport;

import util.Sets;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import app.update.ApiClient;
import app.update.FileChooserResultHandler;
import app.update.JsDialogDismissListener;
import app.update.AssetWebViewClient;
import app.update.AppWebChromeClient;
import app.update.NetworkStateCallback;
import app.update.DialogClickListener;
import app.update.UpdateCheckCallback;
import app.update.UpdateInstaller;
import app.update.Release;
import app.update.JsConfirmClickListener;
import app.update.PageBackCallback;

import kotlin.Pair;
import kotlin.collections.SetsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;
import org.json.JSONObject;

import dialog.AlertDialogBuilder;

public final class MainActivity extends ComponentActivity {

	/**
	 * Passed to the UpdateCheckCallback built for the first-launch update check.
	 */
	public static final int INITIAL_STATE = 0;
	/**
	 * Stays null when onCreate stops early for lack of web message listener support, so the
	 * lifecycle methods test it before use.
	 */
	public WebView webView;
	public UpdateInstaller updater;
	public ApiClient api;
	/**
	 * Three-thread pool owned by this activity; onDestroy only shuts it down, so running tasks may
	 * finish, unlike the updater's executor, which is stopped with shutdownNow.
	 */
	public final ExecutorService executor;
	public CompatBridge assetLoader;
	public Pair<Integer, byte[]> pendingSave;
	public ValueCallback<Uri[]> fileCallback;
	/**
	 * Set only after registration succeeds, so onDestroy unregisters it only when it was really
	 * registered.
	 */
	public NetworkStateCallback networkCallback;
	public final ActivityResultLauncher<Intent> saveLauncher;
	public final ActivityResultLauncher<Intent> fileChooserLauncher;
	public ReplyProxy replyProxy;

	public MainActivity() {
		// Result launchers must be registered before the activity reaches the started state, which
		// is why this happens in the constructor; both share one handler class told apart by its
		// second argument.
		this.executor = Executors.newFixedThreadPool(3);
		this.saveLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new FileChooserResultHandler(this, 0));
		this.fileChooserLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new FileChooserResultHandler(this, 1));
	}

	// Shows a JS alert/confirm; the cancel button is only added when its text is given.
	public static final void showJsAlert(MainActivity activity, String message, String cancelText, JsResult result) {
		// A dialog can't be shown on a finishing or destroyed activity, so the JS result is
		// cancelled at once instead, which still answers the page's alert or confirm.
		if (!activity.isFinishing() && !activity.isDestroyed()) {
			// One mutable flag shared by the button listeners and the dismiss listener of this
			// dialog.
			Ref.BooleanRef handled = new Ref.BooleanRef();
			DialogBuilder builder = new AlertDialogBuilder(activity);
			DialogParams params = builder.params;
			params.message = message;
			// The same listener class is built with 0 for the positive button and 1 for the
			// negative one.
			JsConfirmClickListener confirmListener = new JsConfirmClickListener(handled, result, 0);
			params.positiveText = "\u062a\u0623\u06cc\u06cc\u062f";
			params.positiveListener = confirmListener;
			params.dismissListener = new JsDialogDismissListener(handled, result);
			if (cancelText != null) {
				JsConfirmClickListener cancelListener = new JsConfirmClickListener(handled, result, 1);
				params.negativeText = cancelText;
				params.negativeListener = cancelListener;
			}
			builder.show();
		} else {
			result.cancel();
		}
	}

	// Replaces unsafe characters, strips leading dots and keeps at most 100 characters.
	public static String safeFileName(String name) {
		// Any character that isn't a Unicode letter, digit, dot, underscore or hyphen becomes an
		// underscore; for example "my report?.pdf" becomes "my_report_.pdf".
		Pattern pattern = Pattern.compile("[^\\p{L}\\p{N}._-]");
		String replaced = pattern.matcher(name).replaceAll("_");
		char[] trimmedChars = {'.'};
		int length = replaced.length();
		int start = 0;
		CharSequence rest;
		// Finds the first character not in trimmedChars; with its single entry the inner loop
		// compares only with '.', and match ends at -1 when the character differs, so "..env"
		// leaves "env" and "..." leaves "".
		while (true) {
			if (start >= length) {
				rest = "";
				break;
			}
			char current = replaced.charAt(start);
			int match = 0;
			while (true) {
				if (match >= 1) {
					match = -1;
					break;
				}
				if (current == trimmedChars[match]) {
					break;
				}
				match++;
			}
			if (match < 0) {
				rest = replaced.subSequence(start, replaced.length());
				break;
			}
			start++;
		}
		String cleaned = rest.toString();
		int cleanedLength = cleaned.length();
		// Keeps the first 100 characters at most; shorter names stay whole.
		String limited = cleaned.substring(0, 100 <= cleanedLength ? 100 : cleanedLength);
		// Only an empty result can be blank here, since whitespace was already replaced, so an
		// input like "..." falls back to "frame-file".
		return StringsKt.isBlank(limited) ? "frame-file" : limited;
	}

	@Override
	public final void onCreate(Bundle state) {
		super.onCreate(state);
		// Lays content out behind the system bars, leaving inset handling to the listener set on
		// the root below.
		Sets.setDecorFitsSystemWindows(this.getWindow(), false);

		final FrameLayout root = new FrameLayout(this);
		// Same color as the WebView background, so no different color shows before the page
		// paints.
		root.setBackgroundColor(Color.parseColor("#F8F6F2"));
		setContentView(root);
		InsetsCallback handler = new InsetsCallback(9);
		InsetsSupport.setInsetsListener(root, handler);

		// ── آپدیتر نیتیو ────────────────────────────────────────────
		this.updater = new UpdateInstaller(this);

		// bridge
		Context applicationContext = getApplicationContext();
		// Like the updater, these are created before the feature check, so they exist even when
		// onCreate returns early.
		CompatBridge contextBridge = new CompatBridge(applicationContext, 24);
		FileChooserResultHandler bridgeCallback = new FileChooserResultHandler(this, 2);
		api = new ApiClient(contextBridge, bridgeCallback);

		// بررسی پشتیبانی WebMessageListener
		if (!Sets.isFeatureSupported("WEB_MESSAGE_LISTENER")) {
			DialogBuilder builder = new AlertDialogBuilder(this);
			DialogParams params = builder.params;
			params.title = "\u0646\u06cc\u0627\u0632 \u0628\u0647 \u0628\u0647\u200c\u0631\u0648\u0632\u0631\u0633\u0627\u0646\u06cc WebView";
			params.message = "\u0628\u0631\u0627\u06cc \u0627\u062c\u0631\u0627\u06cc \u0641\u0631\u06cc\u0645\u060c \u00abAndroid System WebView\u00bb \u06cc\u0627 Chrome \u0631\u0627 \u0627\u0632 \u0641\u0631\u0648\u0634\u06af\u0627\u0647 \u0628\u0647\u200c\u0631\u0648\u0632 \u06a9\u0646\u06cc\u062f.";
			// Back presses and outside taps can't dismiss it, leaving the button as the only way
			// out.
			params.cancelable = false;
			DialogClickListener closeListener = new DialogClickListener(3, this);
			params.positiveText = "\u0628\u0633\u062a\u0646";
			params.positiveListener = closeListener;
			builder.show();
			// Returns before any WebView exists, so onPause, onResume and onDestroy see a null
			// webView and skip it.
			return;
		}

		// ── تنظیم WebView ───────────────────────────────────────────
		WebView view = new WebView(this);
		view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		view.setBackgroundColor(Color.parseColor("#F8F6F2"));
		view.setVerticalScrollBarEnabled(false);
		this.webView = view;
		root.addView(view);

		WebSettings settings = this.webView.getSettings();
		// Scripts and DOM storage are on. File and content URL access stay off, because assets are
		// served over the https appassets origin by the path handler rather than from file URLs.
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setAllowFileAccess(false);
		settings.setAllowContentAccess(false);
		// An https page may not load http subresources.
		settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		settings.setSupportMultipleWindows(false);
		settings.setGeolocationEnabled(false);
		settings.setMediaPlaybackRequiresUserGesture(true);
		// Fixed at 100 so the system font size setting doesn't rescale page text.
		settings.setTextZoom(100);

		// Each rule maps a URL path prefix to a handler; only /assets/ is registered, served by
		// AssetPathHandler.
		ArrayList rules = new ArrayList<>();
		AssetPathHandler assetHandler = new AssetPathHandler(this);
		PathMatcher rule = new PathMatcher("/assets/", assetHandler);
		rules.add(rule);

		ArrayList handlers = new ArrayList<>();
		int size = rules.size();
		int index = 0;
		// Copies each rule into a WebPathHandler list for the asset loader bridge.
		while (index < size) {
			Object item = rules.get(index);
			index++;
			PathMatcher matcher = (PathMatcher) item;
			handlers.add(new WebPathHandler(matcher.path, matcher.handler));
		}
		CompatBridge webViewAssetLoader = new CompatBridge(11, handlers);

		this.webView.setWebViewClient(new AssetWebViewClient(webViewAssetLoader, this));
		this.webView.setWebChromeClient(new AppWebChromeClient(this));

		WebView target = this.webView;
		// origin مجاز برای ارتباط JS ↔ نیتیو — دقیقاً همان دامنه بارگذاری وب
		Set allowedOrigins = Collections.singleton("https://appassets.androidplatform.net");

		// Handles messages posted by the page through the FrameNative channel set up below.
		FileChooserResultHandler nativeListener = new FileChooserResultHandler(this, 3);
		// A second check through FeatureFlags; if it disagrees with the earlier one, onCreate
		// throws here rather than running without a message channel.
		if (!FeatureFlags.WEB_MESSAGE_LISTENER.isSupported()) {
			throw new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");
		}
		// reuse the cached provider of this WebView when caching is available
		WebViewProviderWrapper providerWrapper;
		// When caching is off, a fresh wrapper is created and not stored.
		if (FeatureFlags.PROVIDER_CACHE.isSupported() && ProviderCache.enabled) {
			WeakHashMap providers = ProviderCache.providers;
			// Keys are weak, so an entry can go away once its WebView is no longer reachable.
			providerWrapper = (WebViewProviderWrapper) providers.get(target);
			if (providerWrapper == null) {
				WebViewProviderBoundaryInterface created = ProviderFactoryHolder.factory.createWebView(target);
				providerWrapper = new WebViewProviderWrapper(created);
				providers.put(target, providerWrapper);
			}
		} else {
			WebViewProviderBoundaryInterface created = ProviderFactoryHolder.factory.createWebView(target);
			providerWrapper = new WebViewProviderWrapper(created);
		}
		// With one entry, only pages from exactly this origin get the FrameNative object.
		String[] origins = (String[]) allowedOrigins.toArray(new String[0]);
		WebViewProviderBoundaryInterface boundary = providerWrapper.provider;
		CompatBridge listenerBridge = new CompatBridge(0, nativeListener);
		// Pages see the listener as a global object named FrameNative; their messages pass through
		// the adapter to nativeListener.
		boundary.addWebMessageListener("FrameNative", origins, new MessageListenerAdapter(listenerBridge));

		// Tied to this activity's lifecycle, so the back callback is removed when the activity is
		// destroyed.
		getOnBackPressedDispatcher().addCallback(this, new PageBackCallback(this));
		ConnectivityManager cm = this.getSystemService(ConnectivityManager.class);
		NetworkStateCallback callback = new NetworkStateCallback(this);
		cm.registerDefaultNetworkCallback(callback);
		this.networkCallback = callback;
		// Loaded last, after the clients and the message listener are in place, so the first page
		// load already has them.
		this.webView.loadUrl("https://appassets.androidplatform.net/assets/web/index.html");

		// Only a fresh start checks for updates; a recreation with saved state, such as after
		// rotation, skips it.
		if (state == null) {
			UpdateInstaller updater = this.updater;
			if (updater == null) {
				Intrinsics.throwUninitializedPropertyAccessException("updater");
			}

			UpdateCheckCallback callback1 = new UpdateCheckCallback(updater, INITIAL_STATE);
			// The check runs on the updater's own executor rather than the UI thread.
			updater.executor.execute(new DispatchTask(updater, callback1, 5));
		}
	}

	/**
	 * Posts its delivery to the UI thread so the caller may be on any thread; sendResult(7, "x")
	 * yields {"id":7,"ok":true,"result":"x"}.
	 */
	public final void sendResult(int id, Object result) {
		try {
			JSONObject message = new JSONObject().put("id", id).put("ok", true).put("result", result);
			runOnUiThread(new DispatchTask(this, message, 3));
		} catch (Throwable thrown) {
			// JSONException is checked; it is rethrown as is without being declared.
			throw rethrow(thrown);
		}
	}

	/**
	 * Takes the error text first and the id second, the reverse of sendResult; sendError("busy",
	 * 7) yields {"id":7,"ok":false,"error":"busy"}.
	 */
	public final void sendError(String error, int id) {
		try {
			JSONObject message = new JSONObject().put("id", id).put("ok", false).put("error", error);
			runOnUiThread(new DispatchTask(this, message, 3));
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	/**
	 * Returns true only when an activity was started; it returns false for schemes outside the
	 * list, such as javascript or file, and when no app handles the link, which also shows a
	 * toast.
	 */
	public final boolean openExternalLink(Uri uri) {

		// فقط اسکیم‌های کاربردی رو بازکن
		Set allowed = SetsKt.setOf(new String[]{"https", "http", "tel", "mailto", "sms", "smsto", "tg", "whatsapp"});
		// The comparison is case-sensitive, so "HTTPS" is refused, and a URI without a scheme
		// gives null, which the set doesn't contain.
		if (!allowed.contains(uri.getScheme())) return false;

		try {
			// BROWSABLE limits resolution to activities that accept links opened from a browser.
			Intent intent = new Intent("android.intent.action.VIEW", uri)
					.addCategory("android.intent.category.BROWSABLE");
			startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "\u0628\u0631\u0646\u0627\u0645\u0647\u200c\u0627\u06cc \u0628\u0631\u0627\u06cc \u0628\u0627\u0632 \u06a9\u0631\u062f\u0646 \u0627\u06cc\u0646 \u067e\u06cc\u0648\u0646\u062f \u067e\u06cc\u062f\u0627 \u0646\u0634\u062f.", Toast.LENGTH_LONG).show();
			return false;
		}
	}

	@Override
	public final void onPause() {
		if (this.webView != null) {
			WebView view = this.webView;
			if (view == null) {
				Intrinsics.throwUninitializedPropertyAccessException("web");
			}
			// The WebView is paused before the superclass call, the reverse of onResume.
			view.onPause();
		}
		super.onPause();
	}

	@Override
	public final void onResume() {
		super.onResume();
		if (this.webView != null) {
			this.webView.onResume();
		}

		// بازگشت از نصب/تنظیمات → APK ناتمام را نصب کن، یا دیالوگ آپدیت دوباره
		UpdateInstaller updater = this.updater;
		if (updater == null) {
			Intrinsics.throwUninitializedPropertyAccessException("updater");
		}

		// A retry needs both a downloaded file and its release; the file is cleared first so the
		// same install isn't attempted again on the next resume.
		File file = updater.pendingFile;
		Release pending = updater.pendingUpdate;
		if (file != null && pending != null) {
			updater.pendingFile = null;
			// Installs only if the user allows this app to install packages; otherwise it falls
			// back to showing the required update dialog again.
			if (updater.activity.getPackageManager().canRequestPackageInstalls()) {
				updater.installPackage(file, pending);
			} else {
				Release required = updater.requiredUpdate;
				if (required != null) {
					// suppressed keeps the dialog from coming back.
					if (!updater.suppressed) {
						Dialog dialog = updater.dialog;
						// Avoids opening a second dialog over one that is already showing.
						if (dialog == null || !dialog.isShowing()) {
							updater.showUpdateDialog(required);
						}
					}
				}
			}
		} else {
			// The same dialog path as above, used when nothing is pending.
			Release required = updater.requiredUpdate;
			if (required != null) {
				if (!updater.suppressed) {
					Dialog dialog = updater.dialog;
					if (dialog == null || !dialog.isShowing()) {
						updater.showUpdateDialog(required);
					}
				}
			}
		}
	}

	@Override
	public final void onDestroy() {
		// Non-null only when onCreate got past the feature check and registered it.
		if (this.networkCallback != null) {
			ConnectivityManager connectivityManager = this.getSystemService(ConnectivityManager.class);
			connectivityManager.unregisterNetworkCallback(this.networkCallback);
		}

		UpdateInstaller updater = this.updater;
		if (updater == null) {
			Intrinsics.throwUninitializedPropertyAccessException("updater");
		}

		Dialog dialog = updater.dialog;
		if (dialog != null) {
			// Dismissed so the dialog doesn't outlive its window.
			dialog.dismiss();
		}

		// Running update tasks are interrupted; the activity's own pool only stops taking new
		// tasks.
		updater.executor.shutdownNow();
		this.executor.shutdown();
		if (this.webView != null) {
			// After destroy the WebView must not be used again.
			this.webView.destroy();
		}

		super.onDestroy();
	}

	@Override
	public final void attachBaseContext(Context base) {
		// Works on a copy of the configuration, then sets the fa-IR locale so resources and
		// formatting follow it whatever the system language.
		Configuration config = new Configuration(base.getResources().getConfiguration());
		Locale locale = Locale.forLanguageTag("fa-IR");
		config.setLocale(locale);
		Context context = base.createConfigurationContext(config);
		super.attachBaseContext(context);
	}

	// Writes the data into the cache "shared" folder, drops files older than an hour
	// and returns a content URI for it under this app's file provider.
	public final Uri writeCacheFile(String name, byte[] data) throws IOException, IllegalAccessException, InvocationTargetException {
		// If the folder still doesn't exist after this, the FileOutputStream below throws
		// FileNotFoundException.
		File dir = new File(getCacheDir(), "shared");
		dir.mkdirs();
		File[] files = dir.listFiles();
		if (files != null) {
			ArrayList stale = new ArrayList<>();
			int index = 0;
			for (File existing : files) {
				// 3600000 ms is one hour, and the cutoff is computed again for each file; a file
				// written 61 minutes ago is deleted, one written 59 minutes ago stays.
				if (existing.lastModified() < System.currentTimeMillis() - 3600000) {
					stale.add(existing);
				}
			}
			int size = stale.size();
			while (index < size) {
				Object item = stale.get(index);
				index++;
				((File) item).delete();
			}
		}
		// A file already in the folder under the same name is overwritten.
		File file = new File(dir, name);
		FileOutputStream stream = new FileOutputStream(file);
		// On a write failure the stream is closed with the error attached and the error
		// propagates; on success the stream is closed normally below.
		try {
			stream.write(data);
		} catch (Throwable error) {
			try {
				throw error;
			} finally {
				CloseableKt.closeFinally(stream, error);
			}
		}
		stream.close();
		// The authority is the package name plus ".files", so a package named a.b uses a.b.files;
		// getUriForFile throws IllegalArgumentException unless a provider with that authority
		// covers this folder.
		return FileProvider.getUriForFile(this, getPackageName() + ".files", file);
	}

	// Rethrows any throwable unchanged without declaring it.
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast is unchecked, so the original throwable leaves unchanged, checked or not; the
		// RuntimeException return type only lets callers write "throw rethrow(...)".
		throw (T) thrown;
	}
}
