// Stand-in for an AndroidX core accessibility view command interface (library internal, not on any served package): only the members the project's code touches.
package k0;

public interface o_2 {
    boolean dismissToEdge(android.view.View view);
}
