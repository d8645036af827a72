/*
 * Holds the ResultPermissionConsumer that showed the rationale dialog and, when the button is
 * pressed, reads that consumer's clicked view and activity to repeat the click.
 */
package com.velmedex.mito

import android.content.DialogInterface
import android.widget.TextView

/**
 * Dialog button for the rationale case. It clicks the matching view in the activity again, so the
 * permission request runs once more.
 */
internal class PermissionRetryListener : DialogInterface.OnClickListener {

    internal var permissionConsumer: ResultPermissionConsumer

    constructor(permissionConsumer: ResultPermissionConsumer) {
        this.permissionConsumer = permissionConsumer
    }

    override fun onClick(dialog: DialogInterface, which: Int) {

        // A clicked view whose id matches none of the three leaves the button just closing the
        // dialog.
        if (this.permissionConsumer.view.id == com.makar.camera.R.id.record) {
            // performClick runs the activity's own click handler, which asks for the permissions
            // again.
            this.permissionConsumer.activity.findViewById<TextView>(R.id.record).performClick()
        } else if (this.permissionConsumer.view.id == com.makar.camera.R.id.single_album) {
            this.permissionConsumer.activity.findViewById<TextView>(R.id.single_album).performClick()
        } else if (this.permissionConsumer.view.id == com.makar.camera.R.id.multi_album) {
            this.permissionConsumer.activity.findViewById<TextView>(R.id.multi_album).performClick()
        }
    }
}
