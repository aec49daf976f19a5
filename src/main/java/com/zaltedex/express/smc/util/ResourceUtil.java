package com.zaltedex.express.smc.util;

import android.content.Context;

public class ResourceUtil {

    public static int getLayoutId(Context context, String divName) {
        return context.getResources().getIdentifier(divName, "layout", context.getPackageName());
    }

    public static int getViewId(Context context, String divName) {
        return context.getResources().getIdentifier(divName, "id", context.getPackageName());
    }

}
