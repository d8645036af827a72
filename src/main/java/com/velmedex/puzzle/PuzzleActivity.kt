/*
 * Stacks the pictures at the paths extra from top to bottom into one bitmap at the screen's width
 * and shows it. On save it writes the bitmap as a JPEG and returns its path as result_path. Paths
 * that don't decode are skipped, and if none decodes the screen finishes with no result.
 */
package com.velmedex.puzzle

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Rect
import com.blankj.utilcode.util.ToastUtils
import com.velmedex.baselib.base.BaseActivity
import com.velmedex.baselib.util.FilePathUtil
import com.velmedex.mito.R
import kotlinx.android.synthetic.main.activity_puzzle.*
import java.io.FileOutputStream

class PuzzleActivity : BaseActivity() {

    private lateinit var puzzle: Bitmap

    override fun getLayoutId(): Int {
        return R.layout.activity_puzzle
    }

    override fun initView() {
        // Throws when the paths extra is missing.
        val photos = intent.getStringArrayListExtra("paths")!!.mapNotNull { BitmapFactory.decodeFile(it) }
        if (photos.isEmpty()) {
            ToastUtils.showShort("图片无法读取")
            finish()
            return
        }
        // top to bottom at the screen's width
        val width = resources.displayMetrics.widthPixels
        // Each height keeps the photo's aspect ratio, rounded down: on a 1080-pixel screen a 40x20
        // photo gets 20*1080/40 = 540.
        val heights = photos.map { it.height * width / it.width }
        puzzle = Bitmap.createBitmap(width, heights.sum(), Bitmap.Config.ARGB_8888)
        var top = 0
        photos.forEachIndexed { i, photo ->
            Canvas(puzzle).drawBitmap(photo, null, Rect(0, top, width, top + heights[i]), null)
            // top moves to the band's bottom, so the next photo starts right below with no gap.
            top += heights[i]
        }
        iv_puzzle.setImageBitmap(puzzle)
    }

    override fun initData() {

    }

    override fun initListener() {
        btn_save.setOnClickListener {
            val file = FilePathUtil.getCaptureImgFile() ?: return@setOnClickListener
            FileOutputStream(file).use { puzzle.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            setResult(RESULT_OK, Intent().putExtra("result_path", file.path))
            finish()
        }
    }

    companion object {
        fun startPuzzle(activity: Activity, paths: ArrayList<String>, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, PuzzleActivity::class.java).putExtra("paths", paths), requestCode)
        }
    }
}
