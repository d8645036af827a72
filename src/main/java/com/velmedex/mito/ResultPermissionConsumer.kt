/*
 * Acts on the one combined answer for the three permissions: a grant runs the action of the
 * clicked view, a refusal the user can still be asked about offers a retry, and a final refusal
 * only informs. The activity and view are kept in fields so PermissionRetryListener can read them
 * back.
 */
package com.velmedex.mito

import android.content.DialogInterface
import android.view.View
import com.velmedex.baselib.util.DialogUtil
import com.tbruyelle.rxpermissions2.Permission
import io.reactivex.functions.Consumer

/**
 * Permission handler for ResultActivity that mirrors MainActivity.onClick. It dispatches on the
 * clicked view's id and uses the same request codes, 100 and 101.
 */
internal class ResultPermissionConsumer : Consumer<Permission> {

    internal var activity: ResultActivity
    internal var view: View

    constructor(resultActivity: ResultActivity, view: View) {
        this.activity = resultActivity
        this.view = view
    }

    @Throws(Exception::class)
    override fun accept(permission: Permission) {
        if (permission.granted) {
            if (this.view.id == com.makar.camera.R.id.record) {
                this.activity.capture()
            } else if (this.view.id == com.makar.camera.R.id.single_album) {
                this.activity.showAlbum(true, 100)
            } else if (this.view.id == com.makar.camera.R.id.multi_album) {
                this.activity.showAlbum(false, 101)
            }
            // Returning here means a grant never shows a dialog; a view matching none of the ids
            // does nothing.
            return
        }
        // The user may still be asked, so the dialog retries through PermissionRetryListener.
        if (permission.shouldShowRequestPermissionRationale) {
            DialogUtil.showTipDialog(this.activity, "需要授予部分权限", PermissionRetryListener(this))
            return
        }

        // The empty listener makes the button only close the dialog; no new request starts.
        DialogUtil.showTipDialog(this.activity, "您禁止了权限", DialogInterface.OnClickListener { _, _ ->
        })
    }
}
