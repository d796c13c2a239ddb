/*
 * Keeps strings in the private config preferences; a missing key reads as null, and apply writes
 * to disk asynchronously.
 */
package com.rentalor.xulingapp.tool

import android.content.Context

object SPUtils {

    private fun sp(context: Context) = context.getSharedPreferences("config", Context.MODE_PRIVATE)

    fun getString(key: String, context: Context): String? = sp(context).getString(key, null)

    fun putString(key: String, value: String, context: Context) {
        sp(context).edit().putString(key, value).apply()
    }
}
