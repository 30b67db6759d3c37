/*
 * Handles in-app updates for the main activity. It detects which store installed the app, shows a
 * dialog describing a release, and then either opens that store's listing or downloads, verifies
 * and installs the APK itself. The direct path runs startUpdate, then a cached-file check or a
 * background DownloadTask, then finishDownload, verifyAndInstall and installPackage.
 * installPackage commits a PackageInstaller session whose status is broadcast to
 * InstallResultReceiver. The dialog, suppressed, pendingFile and pendingUpdate fields carry state
 * between these steps and the click listeners.
 */
package app.update;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ir.jalvorix.frame.InstallResultReceiver;
import ir.jalvorix.frame.MainActivity;

import base.DialogBuilder;
import base.DialogParams;

import dialog.AlertDialogBuilder;

import progress.ProgressTarget;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.io.ByteStreamsKt;

public final class UpdateInstaller {

    /** The most recently created installer; weak so the Activity is not leaked. */
    public static WeakReference<UpdateInstaller> currentInstance;

    /**
     * The dialog most recently shown by any method here; showUpdateDialog and finishDownload
     * dismiss it before going on.
     */
    public Dialog dialog;
    /** A required update; remembered once it has been shown. */
    public Release requiredUpdate;
    /** The APK file waiting for the user to allow installs from unknown sources. */
    public File pendingFile;
    /** The update whose install is in progress or waiting for permission. */
    public Release pendingUpdate;
    /** Set once a download or install has started; no further update dialogs are shown then. */
    public boolean suppressed;

    public final MainActivity activity;
    public final Handler mainHandler;
    public final ExecutorService executor;
    public final SharedPreferences prefs;
    public final InstallStore store;
    /** Cleared as a download starts, set by its dialog's cancel button. */
    public final AtomicBoolean cancelRequested;

    public UpdateInstaller(MainActivity activity) {
        this.activity = activity;
        // Bound to the main looper whichever thread constructs the installer.
        this.mainHandler = new Handler(Looper.getMainLooper());
        // Single-threaded, so the cleanup task queued in the constructor runs before any
        // DownloadTask queued later, and downloads never overlap.
        this.executor = Executors.newSingleThreadExecutor();
        this.prefs = activity.getSharedPreferences("frame_update", Context.MODE_PRIVATE);
        // Detect the store that installed the app from its installer package.
        PackageManager packageManager = activity.getPackageManager();
        String installer = null;
        try {
            // getInstallSourceInfo exists from API 30, so the lookup is chosen by SDK level;
            // either call may throw or return null, and both cases end with installer left null.
            installer = Build.VERSION.SDK_INT >= 30
                    ? packageManager.getInstallSourceInfo(activity.getPackageName()).getInstallingPackageName()
                    : packageManager.getInstallerPackageName(activity.getPackageName());
        } catch (Exception ignored) {
            // Unknown installer: treated as a direct install below.
        }
        InstallStore detected = null;
        // Compares each store's id with the installer package; a null installer or no match leaves
        // detected null, and a match stops the loop at that store.
        for (InstallStore candidate : InstallStore.values()) {
            String id = candidate.id;
            if (id != null && id.equals(installer)) {
                detected = candidate;
                break;
            }
        }
        // Falls back to DIRECT, so store is never null after construction; a non-null store.id
        // switches startUpdate and the dialogs to the store path.
        this.store = detected == null ? InstallStore.DIRECT : detected;
        this.cancelRequested = new AtomicBoolean(false);
        currentInstance = new WeakReference<>(this);
        // Startup task on the background executor.
        executor.execute(new UpdateCacheCleanup(this));
    }

    /**
     * Shows a user-facing error: for required updates a non-cancelable
     * dialog with a retry button, otherwise a toast.
     */
    public final void showFailure(Release update, String message) {
        // Required updates get a blocking dialog so the user cannot dismiss it back into the app;
        // the retry button goes through UpdateDialogClickListener with this update.
        if (update.requiresUpdate()) {
            DialogBuilder builder = new AlertDialogBuilder(activity);
            DialogParams params = builder.params;
            params.title = "\u0628\u0647\u200c\u0631\u0648\u0632\u0631\u0633\u0627\u0646\u06cc \u0636\u0631\u0648\u0631\u06cc \u0641\u0631\u06cc\u0645";
            params.message = message;
            params.cancelable = false;
            UpdateDialogClickListener listener = new UpdateDialogClickListener(this, update, 1);
            params.positiveText = "\u062a\u0644\u0627\u0634 \u062f\u0648\u0628\u0627\u0631\u0647";
            params.positiveListener = listener;
            dialog = builder.show();
            return;
        }
        // Optional updates only get a toast, and the dialog field is left as it was.
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    public final void installPackage(File file, Release update) {
        // Recorded first, so it is set even when session creation fails below.
        pendingUpdate = update;
        int sessionId;
        PackageInstaller.Session session;
        try {
            PackageInstaller installer = activity.getPackageManager().getPackageInstaller();
            PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(
                    PackageInstaller.SessionParams.MODE_FULL_INSTALL);
            params.setAppPackageName(activity.getPackageName());
            // Declares the total size up front, matching the length later passed to openWrite.
            params.setSize(file.length());
            if (Build.VERSION.SDK_INT >= 31) {
                // From API 31 this asks for an update without a confirmation prompt; where the
                // system does not grant it, the user is still asked.
                params.setRequireUserAction(PackageInstaller.SessionParams.USER_ACTION_NOT_REQUIRED);
            }
            sessionId = installer.createSession(params);
            session = installer.openSession(sessionId);
        } catch (Exception e) {
            showFailure(update, "\u0634\u0631\u0648\u0639 \u0646\u0635\u0628 \u0646\u0633\u062e\u0647\u0654 \u062c\u062f\u06cc\u062f \u0627\u0646\u062c\u0627\u0645 \u0646\u0634\u062f. \u062f\u0648\u0628\u0627\u0631\u0647 \u062a\u0644\u0627\u0634 \u06a9\u0646\u06cc\u062f.");
            return;
        }
        try {
            // try-with-resources closes the session whether commit returned or an exception
            // skipped it.
            try (PackageInstaller.Session openSession = session) {
                try (OutputStream out = openSession.openWrite("frame.apk", 0, file.length())) {
                    try (FileInputStream in = new FileInputStream(file)) {
                        // Copies in 8 KiB chunks; a 20 MiB APK takes 2560 rounds.
                        ByteStreamsKt.copyTo(in, out, 8192);
                    }
                    // fsync must run while out is still open and before commit, so the written
                    // bytes are persisted when the install starts.
                    openSession.fsync(out);
                }
                int flags = PendingIntent.FLAG_UPDATE_CURRENT;
                if (Build.VERSION.SDK_INT >= 31) {
                    // The installer adds the status extras to this Intent, so it must be mutable.
                    flags |= PendingIntent.FLAG_MUTABLE;
                }
                Intent result = new Intent(activity, InstallResultReceiver.class)
                        .setPackage(activity.getPackageName());
                // sessionId doubles as the PendingIntent request code, so each session gets its
                // own PendingIntent instead of FLAG_UPDATE_CURRENT overwriting an earlier one's
                // extras.
                openSession.commit(PendingIntent.getBroadcast(
                        activity, sessionId, result, flags).getIntentSender());
            }
            // Reached only after commit returns; from here on showUpdateDialog returns without
            // showing anything.
            suppressed = true;
        } catch (Exception e) {
            showFailure(update, "\u0634\u0631\u0648\u0639 \u0646\u0635\u0628 \u0646\u0633\u062e\u0647\u0654 \u062c\u062f\u06cc\u062f \u0627\u0646\u062c\u0627\u0645 \u0646\u0634\u062f. \u062f\u0648\u0628\u0627\u0631\u0647 \u062a\u0644\u0627\u0634 \u06a9\u0646\u06cc\u062f.");
        }
    }

    public final void showUpdateDialog(Release update) {
        // No release dialog while a download or install is under way, or while the activity is
        // finishing.
        if (suppressed) return;
        if (activity.isFinishing()) return;
        if (update.requiresUpdate()) {
            requiredUpdate = update;
        }
        // Any earlier dialog is dismissed first, so only one update dialog is on screen at a time.
        if (dialog != null) dialog.dismiss();
        // Each change becomes a bulleted line and a limit of -1 means no truncation; an empty list
        // yields an empty string, which skips the changes section below.
        String changes = CollectionsKt.joinToString(update.changes, "\n", "", "", -1, "...", change -> "\u2022 " + change);
        StringBuilder message = new StringBuilder();
        message.append(update.requiresUpdate()
                ? "\u0627\u06cc\u0646 \u0646\u0633\u062e\u0647 \u0627\u0632 \u0641\u0631\u06cc\u0645 \u062f\u06cc\u06af\u0631 \u0628\u0627 \u0633\u0631\u0648\u0631 \u0633\u0627\u0632\u06af\u0627\u0631 \u0646\u06cc\u0633\u062a. \u0628\u0631\u0627\u06cc \u0627\u062f\u0627\u0645\u0647\u0654 \u06a9\u0627\u0631\u060c \u0646\u0633\u062e\u0647\u0654 "
                : "\u0646\u0633\u062e\u0647\u0654 ");
        // Version name with ASCII digits turned into Persian digits.
        String versionName = update.versionName;
        List<Character> digits = new ArrayList<>(versionName.length());
        for (int index = 0; index < versionName.length(); index++) {
            int ch = versionName.charAt(index);
            // 48 to 57 are ASCII '0' to '9', and adding 1728 maps them to U+06F0 to U+06F9, so '2'
            // (50) becomes 1778; characters such as '.' pass through unchanged.
            if (48 <= ch && ch < 58) {
                ch += 1728;
            }
            digits.add(Character.valueOf((char) ch));
        }
        message.append(CollectionsKt.joinToString(digits, "", "", "", -1, "...", null));
        message.append(update.requiresUpdate()
                ? " \u0631\u0627 \u0646\u0635\u0628 \u06a9\u0646\u06cc\u062f."
                : " \u0641\u0631\u06cc\u0645 \u0622\u0645\u0627\u062f\u0647 \u0627\u0633\u062a.");
        if (changes.length() > 0) {
            message.append("\n\n\u062a\u063a\u06cc\u06cc\u0631\u0627\u062a:\n").append(changes);
        }
        message.append("\n\n\u062d\u0633\u0627\u0628 \u0648 \u0627\u0637\u0644\u0627\u0639\u0627\u062a \u0634\u0645\u0627 \u067e\u0633 \u0627\u0632 \u0628\u0647\u200c\u0631\u0648\u0632\u0631\u0633\u0627\u0646\u06cc \u0628\u0627\u0642\u06cc \u0645\u06cc\u200c\u0645\u0627\u0646\u062f.");
        // Store installs get an extra paragraph naming the store from getStoreName.
        if (store.id != null) {
            message.append("\n\n\u0641\u0631\u06cc\u0645 \u0627\u0632 ")
                    .append(getStoreName())
                    .append(" \u0646\u0635\u0628 \u0634\u062f\u0647 \u0627\u0633\u062a\u061b \u0628\u0647\u200c\u0631\u0648\u0632\u0631\u0633\u0627\u0646\u06cc \u0627\u0632 \u0647\u0645\u0627\u0646\u200c\u062c\u0627 \u0627\u0646\u062c\u0627\u0645 \u0645\u06cc\u200c\u0634\u0648\u062f.");
        }
        String text = message.toString();
        DialogBuilder builder = new AlertDialogBuilder(activity);
        DialogParams params = builder.params;
        params.title = update.requiresUpdate()
                ? "\u0628\u0647\u200c\u0631\u0648\u0632\u0631\u0633\u0627\u0646\u06cc \u0636\u0631\u0648\u0631\u06cc \u0641\u0631\u06cc\u0645"
                : "\u0646\u0633\u062e\u0647\u0654 \u062c\u062f\u06cc\u062f \u0641\u0631\u06cc\u0645";
        params.message = text;
        // An optional update can be dismissed (postponed). The required
        // one cannot be cancelled.
        params.cancelable = !update.requiresUpdate();
        // The positive button names the store when there is one, otherwise it carries a generic
        // update label.
        String primaryAction = store.id != null
                ? "\u0628\u0627\u0632 \u06a9\u0631\u062f\u0646 ".concat(getStoreName())
                : "\u0628\u0647\u200c\u0631\u0648\u0632\u0631\u0633\u0627\u0646\u06cc";
        UpdateDialogClickListener listener = new UpdateDialogClickListener(this, update, 0);
        params.positiveText = primaryAction;
        params.positiveListener = listener;
        // Only optional updates get a second button, with no listener attached.
        if (!update.requiresUpdate()) {
            params.negativeText = "\u0628\u0639\u062f\u0627\u064b";
            params.negativeListener = null;
        }
        dialog = builder.show();
    }

    /**
     * Store installs are only sent to the store listing; direct installs
     * reuse a verified cached APK or download the new one.
     */
    public final void startUpdate(Release update) {
        // Checked exceptions from hashing or file I/O leave through sneakyThrow unchanged, so
        // callers see the original exception without a throws clause.
        try {
            if (store.id != null) {
                // The store app itself first, then any app that can open the listing URL.
                String packageName = activity.getPackageName();
                // Each URI is the store's prefix with the package name appended; the first intent
                // is pinned to the store app through setPackage, while the second lets any app
                // that handles the listing URL open it.
                List<Intent> intents = Arrays.asList(
                        new Intent(Intent.ACTION_VIEW, Uri.parse(store.marketScheme + packageName))
                                .setPackage(store.id)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                        new Intent(Intent.ACTION_VIEW, Uri.parse(store.listingUrl + packageName))
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                // The first intent that starts ends the method; ActivityNotFoundException moves on
                // to the next, and a toast appears only when none can be opened.
                for (Intent intent : intents) {
                    try {
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException ignored) {
                        // Continue to the next entry.
                        continue;
                    }
                    return;
                }
                String text = getStoreName()
                        .concat(" \u0631\u0648\u06cc \u0627\u06cc\u0646 \u06af\u0648\u0634\u06cc \u0628\u0627\u0632 \u0646\u0634\u062f.");
                Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
                return;
            }
            File cacheDir = activity.getCacheDir();
            File dir = new File(cacheDir, "updates");
            // The result of mkdirs is not checked; if the directory is missing, the file
            // operations below fail instead.
            dir.mkdirs();
            // One file per versionCode, e.g. frame-42.apk for versionCode 42, so another attempt
            // at the same release finds the earlier copy.
            File file = new File(dir, "frame-" + update.versionCode + ".apk");
            // A complete copy from an earlier attempt is used without another
            // download, but only when its hash matches.
            if (file.isFile() && file.length() == update.size) {
                MessageDigest sha = MessageDigest.getInstance("SHA-256");
                try (FileInputStream input = new FileInputStream(file)) {
                    byte[] buffer = new byte[65536];
                    int n;
                    while ((n = input.read(buffer)) >= 0) sha.update(buffer, 0, n);
                }
                StringBuilder hex = new StringBuilder();
                // Produces lower-case hex with two digits per byte, so update.sha256 must be
                // written the same way to match; any mismatch falls through to a fresh download
                // that reuses the same path.
                for (byte b : sha.digest()) hex.append(String.format("%02x", b));
                if (hex.toString().equals(update.sha256)) {
                    verifyAndInstall(file, update);
                    return;
                }
            }
            // Set before the progress dialog appears, so no release dialog can open over it;
            // finishDownload clears it again.
            suppressed = true;
            // Reset so a cancel from an earlier download does not stop this one.
            cancelRequested.set(false);
            ProgressTarget progressBar = new ProgressTarget(activity);
            progressBar.setMax(100);
            // Starts indeterminate; the maximum of 100 is the scale for any percentage later set.
            progressBar.setIndeterminate(true);
            TextView hint = new TextView(activity);
            hint.setText("\u062f\u0631 \u062d\u0627\u0644 \u0627\u062a\u0635\u0627\u0644\u2026");
            hint.setGravity(Gravity.START);
            // 24 dp in pixels; at density 2.0 this is 48 px at the sides and 24 px on top.
            int pad = (int) (24 * activity.getResources().getDisplayMetrics().density);
            LinearLayout row = new LinearLayout(activity);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(pad, pad / 2, pad, 0);
            row.addView(hint);
            row.addView(progressBar);
            DialogBuilder progressBuilder = new AlertDialogBuilder(activity);
            // Version name with ASCII digits turned into Persian digits.
            String versionName = update.versionName;
            List<Character> digits = new ArrayList<>(versionName.length());
            for (int index = 0; index < versionName.length(); index++) {
                int ch = versionName.charAt(index);
                if (48 <= ch && ch < 58) {
                    ch += 1728;
                }
                digits.add(Character.valueOf((char) ch));
            }
            String title = "\u062f\u0631\u06cc\u0627\u0641\u062a \u0646\u0633\u062e\u0647\u0654 "
                    + CollectionsKt.joinToString(digits, "", "", "", -1, "...", null);
            DialogParams params = progressBuilder.params;
            params.title = title;
            params.view = row;
            // Not cancelable, so back or an outside tap cannot close it; only the cancel button,
            // wired to DialogClickListener, acts on the download.
            params.cancelable = false;
            DialogClickListener cancelListener = new DialogClickListener(2, this);
            params.negativeText = "\u0644\u063a\u0648";
            params.negativeListener = cancelListener;
            dialog = progressBuilder.show();
            // Queued on the single-thread executor, behind any task already waiting; the task
            // receives the target file, the update and both progress views.
            executor.execute(new DownloadTask(file, this, update, progressBar, hint));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final String getStoreName() {
        // The name is chosen by ordinal, so reordering InstallStore's constants changes the name
        // each store gets; an ordinal above 3 throws NoWhenBranchMatchedException.
        switch (store.ordinal()) {
            case 0:
                return "Google Play";
            case 1:
                return "\u06a9\u0627\u0641\u0647\u200c\u0628\u0627\u0632\u0627\u0631";
            case 2:
                return "\u0645\u0627\u06cc\u06a9\u062a";
            case 3:
                return "\u0633\u0627\u06cc\u062a \u0641\u0631\u06cc\u0645";
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * Checks the downloaded APK (package name, version code and signing
     * certificates) before handing it to the package installer.
     */
    public final void verifyAndInstall(File file, Release update) {
        // Starts with the generic message; each failed check replaces it with a specific one, and
        // only a full pass sets it to null.
        String problem = "\u0628\u0631\u0631\u0633\u06cc \u0641\u0627\u06cc\u0644 \u0646\u0633\u062e\u0647\u0654 \u062c\u062f\u06cc\u062f \u0627\u0646\u062c\u0627\u0645 \u0646\u0634\u062f.";
        try {
            PackageManager packageManager = activity.getPackageManager();
            int sdk = Build.VERSION.SDK_INT;
            int flags;
            // GET_SIGNING_CERTIFICATES replaced GET_SIGNATURES at API 28; signingCertificates
            // reads the field that matches the flag.
            if (sdk >= 28) {
                flags = PackageManager.GET_SIGNING_CERTIFICATES;
            } else {
                flags = PackageManager.GET_SIGNATURES;
            }
            // Parses the file without installing it; a file that is not a readable package gives
            // null.
            PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(file.getPath(), flags);
            PackageInfo installedInfo = packageManager.getPackageInfo(activity.getPackageName(), flags);
            if (archiveInfo == null) {
                problem = "\u0641\u0627\u06cc\u0644 \u0646\u0633\u062e\u0647\u0654 \u062c\u062f\u06cc\u062f \u0642\u0627\u0628\u0644 \u062e\u0648\u0627\u0646\u062f\u0646 \u0646\u06cc\u0633\u062a.";
            } else if (!activity.getPackageName().equals(archiveInfo.packageName)) {
                problem = "\u0641\u0627\u06cc\u0644 \u062f\u0631\u06cc\u0627\u0641\u062a\u200c\u0634\u062f\u0647 \u0645\u062a\u0639\u0644\u0642 \u0628\u0647 \u0641\u0631\u06cc\u0645 \u0646\u06cc\u0633\u062a.";
            } else if ((sdk >= 28 ? archiveInfo.getLongVersionCode() : archiveInfo.versionCode) == update.versionCode
                    && (sdk >= 28 ? archiveInfo.getLongVersionCode() : archiveInfo.versionCode) > 5L) {
                // Passes only if the installed app reports at least one certificate and the APK
                // carries all of them; the isEmpty test matters because containsAll of an empty
                // list is always true.
                if (!signingCertificates(installedInfo).isEmpty()
                        && signingCertificates(archiveInfo).containsAll(signingCertificates(installedInfo))) {
                    problem = null;
                } else {
                    problem = "\u0627\u0645\u0636\u0627\u06cc \u0641\u0627\u06cc\u0644 \u0628\u0627 \u0628\u0631\u0646\u0627\u0645\u0647\u0654 \u0646\u0635\u0628\u200c\u0634\u062f\u0647 \u06cc\u06a9\u0633\u0627\u0646 \u0646\u06cc\u0633\u062a \u0648 \u0646\u0635\u0628 \u0646\u0645\u06cc\u200c\u0634\u0648\u062f.";
                }
            } else {
                problem = "\u0646\u0633\u062e\u0647\u0654 \u0641\u0627\u06cc\u0644 \u0628\u0627 \u0646\u0633\u062e\u0647\u0654 \u0627\u0639\u0644\u0627\u0645\u200c\u0634\u062f\u0647 \u06cc\u06a9\u0633\u0627\u0646 \u0646\u06cc\u0633\u062a.";
            }
        } catch (Exception ignored) {
            // The generic message above is shown.
        }
        if (problem != null) {
            // Never send a rejected package to the installer.
            file.delete();
            showFailure(update, problem);
            return;
        }
        // Without install permission, the file and update are parked in pendingFile and
        // pendingUpdate for the trip to settings, and nothing is installed yet.
        if (!activity.getPackageManager().canRequestPackageInstalls()) {
            pendingFile = file;
            pendingUpdate = update;
            DialogBuilder builder = new AlertDialogBuilder(activity);
            DialogParams params = builder.params;
            params.title = "\u0627\u062c\u0627\u0632\u0647\u0654 \u0646\u0635\u0628 \u0628\u0647\u200c\u0631\u0648\u0632\u0631\u0633\u0627\u0646\u06cc";
            params.message = "\u0628\u0631\u0627\u06cc \u0646\u0635\u0628 \u0646\u0633\u062e\u0647\u0654 \u062c\u062f\u06cc\u062f\u060c \u0627\u0646\u062f\u0631\u0648\u06cc\u062f \u0628\u0627\u06cc\u062f \u0627\u062c\u0627\u0632\u0647\u0654 \u00ab\u0646\u0635\u0628 \u0628\u0631\u0646\u0627\u0645\u0647\u200c\u0647\u0627\u06cc \u0646\u0627\u0634\u0646\u0627\u0633\u00bb \u0631\u0627 "
                    + "\u0628\u0631\u0627\u06cc \u0641\u0631\u06cc\u0645 \u0628\u062f\u0647\u062f. \u062f\u0631 \u0635\u0641\u062d\u0647\u0654 \u0628\u0639\u062f \u0627\u06cc\u0646 \u06af\u0632\u06cc\u0646\u0647 \u0631\u0627 \u0641\u0639\u0627\u0644 \u06a9\u0646\u06cc\u062f \u0648 \u0628\u0631\u06af\u0631\u062f\u06cc\u062f.";
            // Required update: the user cannot proceed into the app other
            // than dealing with this.
            params.cancelable = !update.requiresUpdate();
            DialogClickListener openSettings = new DialogClickListener(0, this);
            params.positiveText = "\u0628\u0627\u0632 \u06a9\u0631\u062f\u0646 \u062a\u0646\u0638\u06cc\u0645\u0627\u062a";
            params.positiveListener = openSettings;
            if (!update.requiresUpdate()) {
                DialogClickListener postpone = new DialogClickListener(1, this);
                params.negativeText = "\u0628\u0639\u062f\u0627\u064b";
                params.negativeListener = postpone;
            }
            // The settings button uses DialogClickListener; optional updates also get a postpone
            // button.
            dialog = builder.show();
            return;
        }
        // Reached only when every check passed and installs may be requested.
        installPackage(file, update);
    }

    /**
     * Runs on the main thread when a download ends. The progress dialog goes, and with it the
     * suppression of update dialogs; a null error verifies and installs, a cancel leaves quietly
     * and any other error is shown.
     */
    public final void finishDownload(Throwable error, File file, Release update) {
        // Runs before the branch, so every outcome, cancel included, removes the progress dialog.
        if (dialog != null) dialog.dismiss();
        suppressed = false;
        if (error == null) {
            verifyAndInstall(file, update);
        } else if (!(error instanceof CancelledException)) {
            showFailure(update, "\u062f\u0631\u06cc\u0627\u0641\u062a \u0646\u0633\u062e\u0647\u0654 \u062c\u062f\u06cc\u062f \u0627\u0646\u062c\u0627\u0645 \u0646\u0634\u062f.");
        }
    }

    /** The signing certificates of a package: signingInfo from API 28, signatures before. */
    private static List<Signature> signingCertificates(PackageInfo info) {
        // From API 28, a null signingInfo also counts as having no signers.
        Signature[] signatures = Build.VERSION.SDK_INT >= 28
                ? (info.signingInfo == null ? null : info.signingInfo.getApkContentsSigners())
                : info.signatures;
        // A missing array becomes an empty list, which verifyAndInstall treats as a failed
        // certificate match.
        return signatures == null ? new ArrayList<>() : Arrays.asList(signatures);
    }

    /** Rethrows any throwable without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to an erased T lets the throwable propagate as-is; the
        // RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
