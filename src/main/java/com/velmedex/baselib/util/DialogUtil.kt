/*
 * Shows a message in a dialog with just one positive button, labelled 确定, whose click goes to the
 * given listener.
 */
package com.velmedex.baselib.util

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface

object DialogUtil {

    fun showTipDialog(activity: Activity, message: String, listener: DialogInterface.OnClickListener) {
        AlertDialog.Builder(activity).setMessage(message).setPositiveButton("确定", listener).show()
    }
}
