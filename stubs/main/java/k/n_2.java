// Stand-in for an AndroidX AppCompat action menu listener marker interface (library internal, not on any served package): only the members the project's code touches.
package k;

public interface n_2 {
}
