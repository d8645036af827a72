/*
 * Shows the picture at the path extra, turns it by 90 degrees per click, and on save writes it as
 * a new JPEG and returns that file's path as result_path. The bitmap field is both what is shown
 * and what is saved, so every rotation replaces it.
 */
package com.velmedex.edit

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import com.blankj.utilcode.util.ToastUtils
import com.velmedex.baselib.base.BaseActivity
import com.velmedex.baselib.util.FilePathUtil
import com.velmedex.mito.R
import kotlinx.android.synthetic.main.activity_edit.*
import java.io.FileOutputStream

class EditImageActivity : BaseActivity() {

    private lateinit var bitmap: Bitmap

    override fun getLayoutId(): Int {
        return R.layout.activity_edit
    }

    override fun initView() {
        // An unreadable path decodes to null: a toast shows and the screen finishes with no result
        // set, so the caller sees RESULT_CANCELED.
        bitmap = BitmapFactory.decodeFile(intent.getStringExtra("path")) ?: return run {
            ToastUtils.showShort("图片无法读取")
            finish()
        }
        iv_edit.setImageBitmap(bitmap)
    }

    override fun initData() {

    }

    override fun initListener() {
        btn_rotate.setOnClickListener {
            val matrix = Matrix()
            matrix.postRotate(90f)
            // Rotating by 90 swaps the sides, so a 40x20 bitmap becomes 20x40.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
            iv_edit.setImageBitmap(bitmap)
        }
        btn_save.setOnClickListener {
            // With no file to write to, the click does nothing and the screen stays open.
            val file = FilePathUtil.getCaptureImgFile() ?: return@setOnClickListener
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            setResult(RESULT_OK, Intent().putExtra("result_path", file.path))
            finish()
        }
    }

    companion object {
        fun start(activity: Activity, path: String, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, EditImageActivity::class.java).putExtra("path", path), requestCode)
        }
    }
}
