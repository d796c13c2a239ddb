/*
 * Hosts a web view that loads AppConfig.url behind a splash layout, once the user has accepted a
 * first-run consent dialog. Consent and X5 core setup are stored in SPUtils under "firstStart" and
 * "isChuShi", so later launches skip the dialog and the TBS setup. Startup always ends in
 * initDeviceTool, initView and startLoadH5. These are reached from the already-initialised branch,
 * the core-init callback or a 4000 ms fallback, and isStarted keeps the page from starting twice.
 * The current page host is tracked so the script bridge gives the device id only to the app's own
 * host, and payment schemes go to external apps.
 */
package com.rentalor.xulingapp

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.webkit.JavascriptInterface
import android.widget.LinearLayout
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.bytedance.ads.convert.BDConvert
import com.bytedance.ads.convert.config.BDConvertConfig
import com.gyf.immersionbar.ImmersionBar
import com.tencent.smtt.sdk.QbSdk
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.rentalor.xulingapp.base.AppConfig
import com.rentalor.xulingapp.base.SelectDialogFragment
import com.rentalor.xulingapp.tool.DeviceTool
import com.rentalor.xulingapp.tool.SPUtils
import com.rentalor.xulingapp.tool.print
import com.rentalor.xulingapp.tool.xfive.X5WebView
import java.security.NoSuchAlgorithmException

class MainActivity : FragmentActivity() {

    /**
     * Set only by startLoadH5. The core-init callback and the delayed fallback both check it
     * before starting.
     */
    private var isStarted = false
    /**
     * Starts at 0, so the first back press with no web history always shows the exit toast,
     * because now minus 0 is above 2000.
     */
    private var mExitTime: Long = 0
    /**
     * Empty or the text "null" means the X5 core has not been set up on an earlier run.
     */
    private var isChuShi: String = ""

    /**
     * Written in onPageStarted and read by getDeviceId_2, which the script bridge may call off the
     * main thread.
     */
    @Volatile
    private var pageHost: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main)

        ImmersionBar.with(this, false)
            .statusBarColor(R.color.colorPrimary)
            .navigationBarColor(R.color.colorPrimary)
            .statusBarDarkFont(true)
            .init()

        val statusbar = findViewById<View>(R.id.status_bar)
        val params = statusbar.layoutParams
        //这个view的目的就是为了获取状态栏的高度
        params.height = DeviceTool.getStatusBarHeight(this)

        isChuShi = SPUtils.getString("isChuShi", this).toString()

        val first = SPUtils.getString("firstStart", this)

        // A stored firstStart that is neither empty nor "null" means consent was already given, so
        // the dialog is skipped.
        if (!TextUtils.isEmpty(first) and ("null" != first)) {
            val config = BDConvertConfig()
            config.setEnableLog(true)
            BDConvert.init(applicationContext, config, this)

            initX5WebView()

        } else {
            getUserPermission()
        }

    }


    /**
     * 获取用户权限
     */
    private fun getUserPermission() {
        var dialogFragment = SelectDialogFragment()
        // Accepting runs the same conversion init as onCreate and stores firstStart "1", so the
        // dialog does not appear on the next launch. Declining closes the activity.
        dialogFragment.setSelect { isSelect ->
            if (isSelect) {

                val config = BDConvertConfig()
                config.setEnableLog(true)
                BDConvert.init(applicationContext, config, this)

                SPUtils.putString("firstStart", "1", this)

                initX5WebView()
            } else {
                finish()
            }
        }

        dialogFragment.show(supportFragmentManager, "SelectDialogFragment")
    }


    private fun initX5WebView() {
        // If the core was set up earlier, the page starts at once. Otherwise TBS is configured and
        // startup waits for onCoreInitFinished.
        if (!TextUtils.isEmpty(isChuShi) and ("null" != isChuShi)) {


            initDeviceTool()

            initView()

            startLoadH5()

        }else {

            val map = HashMap<String, Any>()
            map.put("use_speedy_classloader", true)
            map.put("use_dexloader_service", true)
            QbSdk.initTbsSettings(map)

            QbSdk.initX5Environment(applicationContext, object : QbSdk.PreInitCallback {
                override fun onViewInitFinished(isX5Core: Boolean) {
                    if (isX5Core) {
                        "使用X5内核".print()
                    }

                }

                override fun onCoreInitFinished() {

                    // Stored before the isStarted check, so the next launch takes the fast path
                    // even when the fallback started the page first.
                    SPUtils.putString("isChuShi", "1", this@MainActivity)

                    "内核初始化完成，可能为系统内核，也可能为系统内核".print()
                    if (isStarted) return

                    initDeviceTool()
                    initView()
                    startLoadH5()
                }

            })
        }

        // Fallback in case the core callback is late or never comes. After the fast path isStarted
        // is already true, so it does nothing.
        val handler = Handler()
        handler.postDelayed({
            if (isStarted == false) {
                initDeviceTool()

                initView()

                startLoadH5()
            }
        }, 4000)
    }

    private fun initDeviceTool() {
        "同意协议开始获取设备信息".print()
        DeviceTool.init(this)
    }

    private fun startLoadH5() {
        // Set before loading so the callback and the fallback see that the page has started.
        isStarted = true

        findViewById<X5WebView>(R.id.web_view).loadUrl(AppConfig.url)
    }

    private fun initView() {
        findViewById<X5WebView>(R.id.web_view).setWebViewClient(object : WebViewClient() {

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                // A null url leaves pageHost null, so isAppPage returns false until a page with a
                // host starts.
                pageHost = url?.let { Uri.parse(it).host }
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                // Hides the splash after the first finished page. Later pages set GONE again with
                // no effect.
                findViewById<LinearLayout>(R.id.splash_bg).visibility = View.GONE
            }

            override fun shouldOverrideUrlLoading(
                webView: WebView,
                url: String,
            ): Boolean {

                // 微信
                if (url.startsWith("weixin://wap/pay?")) {

                    // If no app handles the pay URL, the toast shows and control falls through to
                    // the final return true, so the URL never loads in the view.
                    try {
                        val wxIntent = Intent()
                        wxIntent.setAction(Intent.ACTION_VIEW)
                        wxIntent.setData(Uri.parse(url))
                        startActivity(wxIntent)
                        return true
                    } catch (e: ActivityNotFoundException) {
                        Toast.makeText(
                            this@MainActivity,
                            "未检测到微信客户端，请安装后重试。",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }


                // 支付宝
                if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                    // "alipays:" also matches the "alipay" prefix. The URL is consumed whether or
                    // not the launch succeeds.
                    try {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    } catch (e: Exception) {
                        // 未安装支付宝app
                        Toast.makeText(
                            this@MainActivity,
                            "未检测到支付宝客户端，请安装后重试。",
                            Toast.LENGTH_LONG
                        ).show()
                    }

                    return true
                }

                // 其他scheme
                if (url.startsWith("http") || url.startsWith("https")) {
                    // 其他http跳转
                    webView.loadUrl(url)
                    // Any "https" URL already matches the "http" prefix, and it is loaded
                    // explicitly in this same view.
                    return true
                }

                // Every other scheme is consumed without loading.
                return true

            }

        })

        // Page script reaches both @JavascriptInterface methods of this activity through the
        // blAndroid object.
        findViewById<X5WebView>(R.id.web_view).addJavascriptInterface(this, "blAndroid")

    }


    /**
     * 提供给H5调用
     * 始终返回 true
     */
    @JavascriptInterface
    fun checkWxExist(): Boolean {
        return true
    }


    /**
     * 提供给H5调用的获取设备id
     */
    @JavascriptInterface
    @Throws(NoSuchAlgorithmException::class)
    fun getDeviceId_2(): String {
        // Returns empty unless the current page host matches the host of AppConfig.url.
        if (!isAppPage()) {
            return ""
        }
        DeviceTool.getDeviceId(this).print()
        return DeviceTool.getDeviceId(this)
    }

    private fun isAppPage(): Boolean {
        val host = pageHost ?: return false
        // The match ignores case, and it is false if AppConfig.url has no host.
        return host.equals(Uri.parse(AppConfig.url).host, ignoreCase = true)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {

        // Back first steps through the web history before the exit logic applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && findViewById<X5WebView>(R.id.web_view).canGoBack()) {
            findViewById<X5WebView>(R.id.web_view).goBack()
            return true
        }
        if (keyCode != KeyEvent.KEYCODE_BACK) return super.onKeyDown(keyCode, event)
        // Only back reaches this point. A press more than 2000 ms after the
        // last one shows the toast and is consumed; a second press within 2000 ms finishes the
        // activity.
        if (System.currentTimeMillis() - mExitTime > 2000) {
            mExitTime = System.currentTimeMillis()
            Toast.makeText(this, "再按一次退出" + resources.getString(R.string.app_name), Toast.LENGTH_LONG)
                .show()
            return true
        } else {
            finish()
        }
        // Reached only after finish() on a second press within 2000 ms.
        return super.onKeyDown(keyCode, event)
    }

}
