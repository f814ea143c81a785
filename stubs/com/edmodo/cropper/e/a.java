/* Stand-in for the cropper fork's aspect-ratio preset (kept under its caller's name; the served cropper 1.0.1 lacks it). */
package com.edmodo.cropper.e;

public class a {
    private final int x, y, icon;
    private final boolean fixed;

    public a(int x, int y, int iconRes, boolean fixed) {
        this.x = x;
        this.y = y;
        this.icon = iconRes;
        this.fixed = fixed;
    }

    /** Ratio width. */
    public int a() { return x; }

    /** Ratio height. */
    public int b() { return y; }

    /** Icon drawable. */
    public int c() { return icon; }

    /** Whether the ratio is locked. */
    public boolean d() { return fixed; }
}
