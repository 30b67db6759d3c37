package app.update;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Receives the start's update check (mode 0): a release newer than this version (5) is offered.
 */
public final class UpdateCheckCallback
implements Function1 {
    public final UpdateInstaller installer;
    public final int mode;

    public UpdateCheckCallback(UpdateInstaller installer, int mode) {
        this.installer = installer;
        this.mode = mode;
    }

    @Override
    public Object invoke(Object object) {
        Release release = (Release) object;
        if (release != null && release.versionCode > 5L) {
            this.installer.showUpdateDialog(release);
        }
        return Unit.INSTANCE;
    }
}
