/*
 * Stores the running Application in a private companion field, then sets up ActivityMgr and
 * configures the global Logger tag, call-stack offset and depth, with thread info hidden.
 */
package com.rentalor.xulingapp

import android.app.Application
import com.orhanobut.logger.Logger
import com.yhzy.config.tool.ActivityMgr

class MApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        instance = this
        init()
    }

    private fun init() {
        ActivityMgr.init(this)
        initLog()
    }

    /**
     * Logger 日志打印
     */
    private fun initLog() {
        Logger.init("fastApp")                //（可选）全局设置TAG
            .methodOffset(2)                 //（可选）设置调用堆栈的函数偏移值
            .methodCount(1)                  //（可选）显示方法调用堆栈，隐藏方法调用堆栈时设置为 1
            .hideThreadInfo()                //（可选）隐藏线程信息，默认显示方法调用堆栈信息时显示线程信息
    }

    companion object {
        /**
         * Set in onCreate and not read anywhere in this file.
         */
        private var instance: MApplication? = null
    }
}
