// Stand-in for com.yhzy.config, which no registry serves: the app only calls init, and nothing reads what it would keep.
package com.yhzy.config.tool

import android.app.Application

object ActivityMgr {
    fun init(application: Application) {}
}
