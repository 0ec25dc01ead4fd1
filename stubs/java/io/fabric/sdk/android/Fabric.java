// Stand-in for Fabric's io.fabric.sdk.android.Fabric (no registry serves Fabric): the kits'
// initialiser. There is no crash-reporting service here, so it initialises nothing.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {

    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}
