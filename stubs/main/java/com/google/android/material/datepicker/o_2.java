// Stand-in for the Material view offset helper (library internal, not on any served package): only the members the project's code touches.
package com.google.android.material.datepicker;

public class o_2 {
    public final android.view.View f;
    public int g;
    public int h;

    public o_2(android.view.View view) {
        this.f = view;
    }
}
