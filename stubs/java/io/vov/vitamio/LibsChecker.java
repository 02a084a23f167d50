/*
 * Stand-in for the Vitamio player library, class io.vov.vitamio.LibsChecker. The real one checks
 * that Vitamio's native libraries are unpacked; the stand-in needs none.
 */
package io.vov.vitamio;

import android.app.Activity;

public final class LibsChecker {

    private LibsChecker() {
    }

    public static boolean checkVitamioLibs(Activity ctx) {
        // Always true here; the real check can return false while the native libraries are not yet
        // unpacked.
        return true;
    }
}
