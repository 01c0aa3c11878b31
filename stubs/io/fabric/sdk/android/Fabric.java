// Stand-in for Fabric (not served by any registry): logs the kits it is started with
// instead of initialising them.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    private static final String TAG = "Fabric";
    private static final Fabric INSTANCE = new Fabric();

    private Fabric() {
    }

    /**
     * Only logs the kit names; the real Fabric.with initialises the kits.
     */
    public static Fabric with(Context context, Kit... kits) {
        StringBuilder names = new StringBuilder();
        for (Kit kit : kits) {
            if (names.length() > 0) names.append(", ");
            names.append(kit == null ? "null" : kit.getClass().getSimpleName());
        }
        Log.i(TAG, "with(" + names + ")");
        return INSTANCE;
    }
}
