// Stand-in for the AndroidX core accessibility node provider compat (library internal, not on any served package): only the members the project's code touches.
package k0;

public class g {
    public final bridge.CompatBridge owner;

    public g(bridge.CompatBridge owner) {
        this.owner = owner;
    }
}
