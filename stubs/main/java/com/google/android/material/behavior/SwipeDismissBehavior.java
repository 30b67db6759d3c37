// Stand-in for the Material SwipeDismissBehavior (library internal, not on any served package): only the members the project's code touches.
package com.google.android.material.behavior;

public class SwipeDismissBehavior {
    public int d;

    public boolean r(android.view.View view) {
        return false;
    }
}
