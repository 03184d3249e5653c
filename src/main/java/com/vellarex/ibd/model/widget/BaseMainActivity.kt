/*
 * Fixes the start-up order: super.onCreate, then initView, then initListener, so listeners can
 * rely on views already set up. AndroidExtensionsImpl supplies the AndroidExtensions members by
 * delegation.
 */
package com.vellarex.ibd.model.widget

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.kanyun.kace.AndroidExtensions
import com.kanyun.kace.AndroidExtensionsImpl

/** The main screen's base: onCreate calls initView() then initListener(). */
abstract class BaseMainActivity : AppCompatActivity(), AndroidExtensions by AndroidExtensionsImpl() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
        initListener()
    }

    open fun initView() {
    }

    abstract fun initListener()
}
