// Stand-in for an AndroidX core accessibility policy holder (library internal, not on any served package): only the members the project's code touches.
package k0;

public class f_2 {
}
