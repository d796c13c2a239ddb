package com.rentalor.xulingapp.tool.xfive

import android.content.Context
import android.util.AttributeSet
import com.tencent.smtt.sdk.WebView

class X5WebView(context: Context, attrs: AttributeSet) : WebView(context, attrs) {
    init {
        // The page calls the blAndroid bridge from JavaScript.
        settings.javaScriptEnabled = true
    }
}
