/*
 * Keeps at most one ProgressDialog app-wide in a static field: showing a new one dismisses the
 * old, and dismissing always clears the reference.
 */
package com.valnonor.sdk.util;

import android.app.Activity;
import android.app.ProgressDialog;

public class DialogUtil {

    private static ProgressDialog loadingDialog;

    public static void showLoading(Activity activity, String message) {
        dismissLoading();
        loadingDialog = ProgressDialog.show(activity, null, message);
    }

    public static void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }
}
