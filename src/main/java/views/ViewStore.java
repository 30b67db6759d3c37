package views;

import java.util.WeakHashMap;

/** Per-view state kept beside views, weakly keyed so it goes away with them. */
public final class ViewStore {
    public static final WeakHashMap tags = new WeakHashMap();

    private ViewStore() {
    }
}
