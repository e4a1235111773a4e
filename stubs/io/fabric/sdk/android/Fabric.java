// Stand-in for the Fabric SDK entry point (no package is served): with(Context, kits...) starts the
// kits, which here do nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static Fabric with(Context context, Object... kits) {
        return new Fabric();
    }
}
