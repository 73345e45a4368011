// Stand-in for the B4A runtime's Colors constants (outside code that no registry serves), written
// from this project's callers.
package anywheresoftware.b4a.keywords.constants;

import android.graphics.Color;

public class Colors {
    public static final int Black = Color.BLACK;

    /** An opaque colour. */
    public static int RGB(int r, int g, int b) {
        return Color.rgb(r, g, b);
    }
}
