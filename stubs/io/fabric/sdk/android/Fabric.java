/*
 * Stand-in for Fabric (io.fabric.sdk.android), the crash-reporting kit loader, which no registry
 * serves. There is no report service here: with() only hands back one instance.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static Fabric singleton;

    /**
     * The kits are ignored here; Fabric initializes each one given.
     */
    public static synchronized Fabric with(Context context, Object... kits) {
        if (singleton == null) {
            singleton = new Fabric();
        }
        return singleton;
    }
}
