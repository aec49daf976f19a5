package com.valnonor.sdk.util;

import android.content.Context;

public class MResource {

    /**
     * The id of the app's resource of the given type ("layout", "id", "string") and name, 0 when absent.
     */
    public static int getIdByName(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
