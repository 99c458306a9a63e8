/*
 * Loads the native "vudroid" library at most once; the static flag makes later calls return
 * without loading it again.
 */
package com.belrivio.live;

public class VuDroidLibraryLoader {

    private static boolean alreadyLoaded = false;

    public static void load() {
        if (!alreadyLoaded) {
            System.loadLibrary("vudroid");
            alreadyLoaded = true;
        }
    }
}
