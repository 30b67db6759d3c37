package app.update;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Startup task: removes leftover ".part" downloads and APKs of this version (5) or older from the
 * cache "updates" folder.
 */
public final class UpdateCacheCleanup
implements Runnable {
    public final UpdateInstaller installer;

    public UpdateCacheCleanup(UpdateInstaller installer) {
        this.installer = installer;
    }

    @Override
    public final void run() {
        File[] files = new File(this.installer.activity.getCacheDir(), "updates").listFiles();
        if (files == null) {
            return;
        }
        Pattern apk = Pattern.compile("frame-(\\d+)\\.apk");
        for (File file : files) {
            Matcher matcher = apk.matcher(file.getName());
            if (file.getName().endsWith(".part") || matcher.matches() && Long.parseLong(matcher.group(1)) <= 5L) {
                file.delete();
            }
        }
    }
}
