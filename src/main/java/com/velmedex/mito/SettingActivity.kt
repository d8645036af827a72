/*
 * Settings screen whose back row and three text rows all share one click handler: back closes the
 * screen, one row opens this app's store listing, and the other two only show a toast.
 * initListener must register this activity on each view for onClick to receive its taps.
 * startSetting is the entry point the home screen calls.
 */
package com.velmedex.mito

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.View
import com.velmedex.baselib.base.BaseActivity
import com.velmedex.baselib.util.SystemBarHelper
import com.blankj.utilcode.util.ToastUtils
import kotlinx.android.synthetic.main.activity_setting.*

class SettingActivity : BaseActivity(), View.OnClickListener {

    override fun initView() {
        // API 23 and above pass an explicit 0f; older versions use the one-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            SystemBarHelper.immersiveStatusBar(this, 0f)
        } else {
            SystemBarHelper.immersiveStatusBar(this)
        }
        SystemBarHelper.setHeightAndPadding(this, rl_back)
        SystemBarHelper.setStatusBarDarkMode(this)
    }

    override fun onClick(view: View?) {
        when (view!!.id) {
            com.makar.camera.R.id.rl_back -> {
                finish()
            }
            com.makar.camera.R.id.tv_high_opinion -> {
                jumpToAppStore()
            }
            com.makar.camera.R.id.tv_feed_back -> {
                ToastUtils.showShort("该功能暂未开放")
            }
            com.makar.camera.R.id.tv_version_update ->{
                ToastUtils.showShort("当前版本已是最新")
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_setting
    }

    override fun initData() {

    }

    override fun initListener() {

        rl_back.setOnClickListener(this)
        tv_high_opinion.setOnClickListener(this)
        tv_feed_back.setOnClickListener(this)
        tv_version_update.setOnClickListener(this)

    }

    private fun jumpToAppStore() {
        try {
            // The market scheme asks any installed store app to show the listing for this app's
            // package id.
            val uri = Uri.parse("market://details?id=$packageName")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            // NEW_TASK starts the store app in its own task instead of on top of this one.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    companion object {
        /**
         * Launches with no extras and no request code, so the caller gets nothing back.
         */
        fun startSetting(context: Context) {
            context.startActivity(Intent(context, SettingActivity::class.java))
        }
    }
}
