// Stand-in for ByteDance's ad-conversion SDK, which no registry serves: it reports nothing.
package com.bytedance.ads.convert

import android.app.Activity
import android.content.Context
import com.bytedance.ads.convert.config.BDConvertConfig

object BDConvert {
    fun init(context: Context, config: BDConvertConfig, activity: Activity) {}
}
