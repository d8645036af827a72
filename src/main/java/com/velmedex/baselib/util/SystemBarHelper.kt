/*
 * Lets an activity draw under the status bar: immersiveStatusBar lays content out full screen
 * behind a translucent black bar, and setHeightAndPadding moves a view's content down by the bar's
 * height.
 */
package com.velmedex.baselib.util

import android.app.Activity
import android.graphics.Color
import android.view.View

object SystemBarHelper {

    fun immersiveStatusBar(activity: Activity, alpha: Float = 0.2f) {
        // This replaces all earlier flags, so call it before setStatusBarDarkMode, which ORs its
        // flag into the current ones.
        activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        activity.window.statusBarColor = Color.argb((alpha * 255).toInt(), 0, 0, 0)
    }

    fun setHeightAndPadding(activity: Activity, view: View) {
        val res = activity.resources
        val height = res.getDimensionPixelSize(res.getIdentifier("status_bar_height", "dimen", "android"))
        // match_parent and wrap_content are negative, so such views only gain the padding.
        if (view.layoutParams.height > 0) view.layoutParams.height += height
        view.setPadding(view.paddingLeft, view.paddingTop + height, view.paddingRight, view.paddingBottom)
    }

    fun setStatusBarDarkMode(activity: Activity) {
        val decorView = activity.window.decorView
        decorView.systemUiVisibility = decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }
}
