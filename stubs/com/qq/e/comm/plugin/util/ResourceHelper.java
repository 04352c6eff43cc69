// Stand-in for ResourceHelper of Tencent's GDT ad SDK (not served): looks resources up by name.
package com.qq.e.comm.plugin.util;

import android.content.Context;

public class ResourceHelper {
    public static int getLayoutId(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }
}
