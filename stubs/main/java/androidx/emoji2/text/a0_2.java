// Stand-in for the AndroidX emoji2 typeface emoji rasterizer (library internal, not on any served package): only the members the project's code touches.
package androidx.emoji2.text;

public class a0_2 {
    public int c;
}
