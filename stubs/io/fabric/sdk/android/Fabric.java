/*
 * Stand-in for Fabric (io.fabric.sdk.android), the crash-reporting kit loader, which no registry
 * serves. There is no report service here: with() only keeps the kits it was given, once.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static Fabric singleton;

    private final Object[] kits;

    private Fabric(Object[] kits) {
        this.kits = kits;
    }

    public static synchronized Fabric with(Context context, Object... kits) {
        if (singleton == null) {
            singleton = new Fabric(kits);
        }
        return singleton;
    }
}
