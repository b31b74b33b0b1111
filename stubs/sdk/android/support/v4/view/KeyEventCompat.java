/*
 * Stand-in for android.support.v4.view.KeyEventCompat, removed in support library 27, which ActionBarSherlock 4.4.0's
 * SearchView still calls. The one member it calls, handed on to the platform.
 */
package android.support.v4.view;

import android.view.KeyEvent;

public final class KeyEventCompat {
    private KeyEventCompat() {
    }

    public static boolean hasNoModifiers(KeyEvent event) {
        return event.hasNoModifiers();
    }
}
