// Stand-in for the AndroidX emoji2 glyph-checking interface (library internal, not on any served package): only the members the project's code touches.
package androidx.emoji2.text;

public interface r_2 {
    boolean h(CharSequence charSequence, int start, int end, androidx.emoji2.text.a0_2 rasterizer);

    Object b();
}
