// Stand-in for the AndroidX emoji2 metadata loader interface (library internal, not on any served package): only the members the project's code touches.
package androidx.emoji2.text;

public interface l_2 {
    void l(c3.b_2 loaderCallback);
}
