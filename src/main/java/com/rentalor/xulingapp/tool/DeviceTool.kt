/*
 * Builds a device fingerprint from ANDROID_ID and build fields in init, hands out its MD5 hex
 * digest, and reads the status bar height.
 */
package com.rentalor.xulingapp.tool

import android.content.Context
import android.os.Build
import android.provider.Settings
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object DeviceTool {

    private var ids = ""

    fun init(context: Context) {
        ids = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) +
            Build.BRAND + Build.MODEL + Build.DEVICE + Build.BOARD
    }

    fun getStatusBarHeight(context: Context): Int {
        val res = context.resources
        return res.getDimensionPixelSize(res.getIdentifier("status_bar_height", "dimen", "android"))
    }

    /**
     * Each digest byte becomes two lowercase hex digits, so the id is 32 characters long and
     * changes only when init runs again.
     */
    @Throws(NoSuchAlgorithmException::class)
    fun getDeviceId(context: Context): String =
        MessageDigest.getInstance("MD5").digest(ids.toByteArray()).joinToString("") { "%02x".format(it) }
}
