// Stand-in for an AndroidX fragment manager menu provider entry (library internal, not on any served package): only the members the project's code touches.
package androidx.fragment.app;

public class d0_2 {
    public j.o_2 a;
}
