/*
 * Returns an AlertDialog builder for the activity with cancelable already set; callers add the
 * rest and show it.
 */
package com.dalrorix.tvhd.utils;

import android.app.Activity;
import android.app.AlertDialog;

public class DialogUtils {

    public static AlertDialog.Builder getAlertDialog(Activity activity, boolean cancelable) {
        return new AlertDialog.Builder(activity).setCancelable(cancelable);
    }
}
