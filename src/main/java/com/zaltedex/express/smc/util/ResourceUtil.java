/*
 * Resolves layout and view IDs by resource name within the context's own package; getIdentifier
 * returns 0 when no resource has that name.
 */
package com.zaltedex.express.smc.util;

import android.content.Context;

public class ResourceUtil {

    public static int getLayoutId(Context context, String resourceName) {
        return context.getResources().getIdentifier(resourceName, "layout", context.getPackageName());
    }

    public static int getViewId(Context context, String resourceName) {
        return context.getResources().getIdentifier(resourceName, "id", context.getPackageName());
    }

}
