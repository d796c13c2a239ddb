// Stand-in for ByteDance's ad-conversion SDK, which no registry serves.
package com.bytedance.ads.convert.config

class BDConvertConfig {
    fun setEnableLog(enableLog: Boolean) {}
}
