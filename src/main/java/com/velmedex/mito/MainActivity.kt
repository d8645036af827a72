/*
 * Home screen that turns three buttons into image workflows: taking a photo with the system
 * camera, picking one image from a Matisse gallery, or picking up to nine. Each of these buttons
 * first asks for storage and phone-state permissions through RxPermissions, then launches its flow
 * with its own request code. onActivityResult dispatches on that code: a photo or single pick goes
 * to the editor, a multi pick goes to the puzzle screen, and any path returned by those screens
 * goes to the result screen. capturePath and captureUri carry the camera target file from
 * capture() to the result handler, and FILE_PROVIDER must be set in initView before any flow
 * builds a content URI.
 */
package com.velmedex.mito

import android.Manifest
import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.text.TextUtils
import android.view.View
import com.velmedex.baselib.base.BaseActivity
import com.velmedex.baselib.util.DialogUtil
import com.velmedex.baselib.util.FilePathUtil
import com.velmedex.baselib.util.SystemBarHelper
import com.velmedex.edit.EditImageActivity
import com.velmedex.puzzle.PuzzleActivity
import com.blankj.utilcode.util.ToastUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.GlideEngine
import com.zhihu.matisse.internal.entity.CaptureStrategy
import kotlinx.android.synthetic.main.activity_main.*

open class MainActivity : BaseActivity(), View.OnClickListener {


    // Absolute path of the file the camera app is told to write; set in capture() and read when
    // request 200 returns.
    private var capturePath: String? = null
    // Content URI for that same file, handed to the camera app and revoked on pre-Lollipop devices
    // once the shot returns.
    private var captureUri: Uri? = null

    override fun initView() {

        // Replaces the companion default with an authority built from the runtime package name,
        // e.g. a package com.example.app gives com.example.app.fileprovider; both capture() and
        // the Matisse capture strategy depend on it.
        FILE_PROVIDER = "$packageName.fileprovider"

        SystemBarHelper.immersiveStatusBar(this, 0f)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun initData() {

    }

    override fun initListener() {
        record.setOnClickListener(this)
        single_album.setOnClickListener(this)
        multi_album.setOnClickListener(this)
        rl_setting.setOnClickListener(this)
    }

    @SuppressLint("CheckResult")
    override fun onClick(view: View?) {

        // Settings needs no permission, so it opens at once and skips the request below.
        if (view!!.id == com.makar.camera.R.id.rl_setting) {
            SettingActivity.startSetting(this)
            return
        }

        val rxPermissions = RxPermissions(this)
        // requestEachCombined emits one combined result for all three permissions, which counts as
        // granted only when every one of them is granted.
        rxPermissions.requestEachCombined(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE)
            .subscribe { permission ->
                if (permission.granted) {
                    if (view.id == com.makar.camera.R.id.record) {
                        capture()
                    } else if (view.id == com.makar.camera.R.id.single_album) {
                        showAlbum(true, 100)
                    } else if (view.id == com.makar.camera.R.id.multi_album) {
                        showAlbum(false, 101)
                    }
                } else if (permission.shouldShowRequestPermissionRationale) {
                    // Reached when a permission was denied but can still be asked for again; the
                    // dialog's button re-performs the original click, which runs onClick and
                    // requests again.
                    DialogUtil.showTipDialog(this@MainActivity, "需要授予部分权限", DialogInterface.OnClickListener { dialog, which ->
                        if (view.id == com.makar.camera.R.id.record) {
                            record.performClick()
                        } else if (view.id == com.makar.camera.R.id.single_album) {
                            single_album.performClick()
                        } else if (view.id == com.makar.camera.R.id.multi_album) {
                            multi_album.performClick()
                        }
                    })
                } else {
                    // Reached when a permission was denied with no rationale allowed, so only a
                    // notice is shown and nothing is launched.
                    DialogUtil.showTipDialog(this@MainActivity, "您禁止了权限", DialogInterface.OnClickListener { _, _ ->
                    })
                }
            }

    }

    internal fun capture() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // The photo flow only proceeds if some activity can handle the capture intent; otherwise
        // the tap does nothing.
        if (intent.resolveActivity(packageManager) != null) {
            val captureImgFile = FilePathUtil.getCaptureImgFile()
            // A null file from FilePathUtil also stops the flow without any message.
            if (captureImgFile != null) {

                captureUri =
                    FileProvider.getUriForFile(this, FILE_PROVIDER, captureImgFile)
                capturePath = captureImgFile.toString()

                intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri)
                //权限
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                //低版本适配
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    // Before Lollipop, the grant flag on the intent does not cover the
                    // EXTRA_OUTPUT URI, so each matching camera activity is granted read and write
                    // access explicitly.
                    val resInfoList =
                        packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
                    for (resolveInfo in resInfoList) {
                        val packageName = resolveInfo.activityInfo.packageName
                        grantUriPermission(
                            packageName,
                            captureUri,
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION
                        )
                    }
                }

                // Request code 200 routes the result to the camera branch of onActivityResult.
                startActivityForResult(intent, 200)
            }
        }
    }


    internal fun showAlbum(singleSelect: Boolean, requestCode: Int) {
        // Single mode (code 100) allows one image, with no counters and the in-gallery camera on;
        // multi mode (code 101) allows up to nine numbered images and no camera. Both exclude GIFs
        // and lock the gallery to portrait.
        Matisse.from(this)
            .choose(MimeType.ofImageWithoutGif())
            .showSingleMediaType(true)
            .countable(!singleSelect)
            .capture(singleSelect)
            .captureStrategy(CaptureStrategy(true, FILE_PROVIDER, "mito"))
            .maxSelectable(if (singleSelect) 1 else 9)
            .gridExpectedSize(resources.getDimensionPixelSize(R.dimen.px_180))
            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            .thumbnailScale(0.85f)
            .imageEngine(GlideEngine())
            .setOnSelectedListener { _, _ -> }
            .originalEnable(false)
            .maxOriginalSize(10)
            .autoHideToolbarOnSingleTap(true)
            .setOnCheckedListener { _ -> }
            .forResult(requestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored for every request code.
        if (resultCode != RESULT_OK) return
        when (requestCode) {
            200 -> {
                //去除权限
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    // Undoes the explicit grants that capture() made on pre-Lollipop devices.
                    revokeUriPermission(
                        captureUri,
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION
                    )
                }
                //拍照
                if (!TextUtils.isEmpty(capturePath))
                    // Uses the stored path rather than data, because the camera writes to the file
                    // passed in EXTRA_OUTPUT.
                    jumpToEdit(capturePath!!)
            }
            100 -> {
                //单选
                val obtainPathResult = Matisse.obtainPathResult(data)
                // Only the first selected path is used, and an empty or null list does nothing.
                if (obtainPathResult != null && obtainPathResult.size > 0) {
                    val path = obtainPathResult[0]
                    if (!TextUtils.isEmpty(path))
                        jumpToEdit(path)
                }
            }
            101 -> {
                //多选
                val obtainPathResult = Matisse.obtainPathResult(data)
                if (obtainPathResult != null && obtainPathResult.size > 0) {
                    jumpToPuzzle(obtainPathResult as ArrayList<String>)
                }
            }
            // The editor (1001), puzzle (1002) and result (1003) screens all return their output
            // under "result_path", and each of these branches opens the result screen with it.
            1001 -> {
                val path = data!!.getStringExtra("result_path")
                jumpToResult(path)
            }
            1002 -> {
                val path = data!!.getStringExtra("result_path")
                jumpToResult(path)
            }
            1003 -> {
                val path = data!!.getStringExtra("result_path")
                jumpToResult(path)
            }
            else -> {
            }
        }
    }

    private fun jumpToResult(path: String) {
        // Uses request code 1003, so a RESULT_OK return from the result screen is handled by the
        // same branch as the editor and puzzle results.
        ResultActivity.startResult(this, path, 1003)
    }


    private fun jumpToEdit(path: String) {
        EditImageActivity.start(this, path, 1001)
    }

    private fun jumpToPuzzle(pathList: ArrayList<String>) {
        PuzzleActivity.startPuzzle(this, pathList, 1002)
    }

    // Time of the last back press that showed the toast; 0 means there has been none yet.
    private var mExitTime: Long = 0
    override fun onBackPressed() {
        // Example: presses at 10000 ms and 11500 ms are 1500 apart, at most 2000, so the second
        // one exits; a gap of 2500 shows the toast again and restarts the window.
        if (System.currentTimeMillis() - mExitTime <= 2000) {
            finish()
            // After finishing the activity, the whole process is terminated as well.
            System.exit(0)
        } else {
            ToastUtils.showShort("再按一次退出程序")
            mExitTime = System.currentTimeMillis()
        }
    }

    companion object {
        /**
         * The default holds only the suffix; initView prepends the package name.
         */
        var FILE_PROVIDER = ".fileprovider"
    }

}
