/*
 * Shows a title bar over a platform WebView for a page given by the intent's "h5title" and "h5url"
 * extras. A missing or empty title falls back to the app name, a missing URL leaves the WebView
 * blank, and tapping the back view closes the activity.
 */
package com.rentalor.xulingapp

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.gyf.immersionbar.ImmersionBar

class UniversalH5Activity : AppCompatActivity() {

    var h5title: String? = ""
    var h5url: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_usage_notice)

        ImmersionBar.with(this, false)
            .statusBarColor(R.color.colorPrimary)
            .navigationBarColor(R.color.colorPrimary)
            .statusBarDarkFont(true)
            .init()

        h5title = intent.getStringExtra("h5title")
        h5url = intent.getStringExtra("h5url")
        if (h5title.isNullOrEmpty()){
            h5title = resources.getString(R.string.app_name)
        }

        findViewById<TextView>(R.id.tv_title).text = h5title

        if (h5url!=null){
            val helpWebView = findViewById<WebView>(R.id.web_view)
            // h5url is a mutable property, so it is not smart-cast after the null check, hence !!.
            helpWebView.loadUrl(h5url!!)
        }

        findViewById<View>(R.id.back_view).setOnClickListener {
            finish()
        }

    }
}
