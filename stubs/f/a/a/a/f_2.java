// Stand-in for the Fabric SDK entry point (io.fabric.sdk.android.Fabric, shrunk to f.a.a.a.f_2; no
// package is served): with(Context, Kit...) starts the kits, which here do nothing.
package f.a.a.a;

import android.content.Context;

public class f_2 {

    public static f_2 a(Context context, Object... kits) {
        return new f_2();
    }
}
