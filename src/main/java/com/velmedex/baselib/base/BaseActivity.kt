/*
 * Sets the layout from getLayoutId first, then runs initView, initData and initListener in that
 * order, so each hook can already find the layout's views.
 */
package com.velmedex.baselib.base

import android.app.Activity
import android.os.Bundle

abstract class BaseActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        initView()
        initData()
        initListener()
    }

    abstract fun getLayoutId(): Int

    abstract fun initView()

    abstract fun initData()

    abstract fun initListener()
}
