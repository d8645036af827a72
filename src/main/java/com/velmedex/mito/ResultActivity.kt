/*
 * Shows the saved picture and offers the record and album actions of MainActivity, whose capture
 * and showAlbum it inherits; each action asks for permissions first through
 * ResultPermissionConsumer.
 */
package com.velmedex.mito

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.view.View
import com.tbruyelle.rxpermissions2.RxPermissions
import kotlinx.android.synthetic.main.activity_result.*

class ResultActivity : MainActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_result
    }

    override fun initView() {
        super.initView()
        iv_result.setImageBitmap(BitmapFactory.decodeFile(intent.getStringExtra("path")))
    }

    // super is not called, so whatever MainActivity's initListener sets up does not run here.
    override fun initListener() {
        record.setOnClickListener(this)
        single_album.setOnClickListener(this)
        multi_album.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        RxPermissions(this).requestEachCombined(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE)
            .subscribe(ResultPermissionConsumer(this, view!!))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A RESULT_OK for request 1001 or 1002 is passed on, data included, to this screen's
        // caller, and the screen closes; other results go to the superclass's handling.
        if (resultCode == RESULT_OK && (requestCode == 1001 || requestCode == 1002)) {
            setResult(RESULT_OK, data)
            finish()
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    // Back closes at once, without the second-press toast the home screen shows.
    override fun onBackPressed() {
        finish()
    }

    companion object {
        fun startResult(activity: Activity, path: String, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, ResultActivity::class.java).putExtra("path", path), requestCode)
        }
    }
}
