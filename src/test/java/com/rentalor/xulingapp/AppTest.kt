/*
 * Robolectric tests start MainActivity from the launcher intent and read results through shadows:
 * the web view's last loaded URL, the next started activity, and the latest dialog and toast. The
 * preferences firstStart and isChuShi decide how far startup goes. With neither set, the consent
 * dialog appears. With firstStart alone, the page waits for a fallback timer. With both set, the
 * page loads during setup, which is why launchWithPage writes them.
 */
package com.rentalor.xulingapp

import android.content.Intent
import android.os.Looper.getMainLooper
import android.provider.Settings
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.rentalor.xulingapp.base.AppConfig
import com.rentalor.xulingapp.tool.DeviceTool
import com.rentalor.xulingapp.tool.SPUtils
import com.rentalor.xulingapp.tool.xfive.X5WebView
import org.junit.Assert.*
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

// QbSdk calls back on the first initX5Environment of the JVM only: name order makes that job2's.
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class AppTest {

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * The cast fails the test if the launcher activity is not MainActivity.
     */
    private fun launch() = Launcher.launch() as MainActivity

    private fun launchWithPage(): MainActivity {
        SPUtils.putString("firstStart", "1", app)
        SPUtils.putString("isChuShi", "1", app)
        return launch()
    }

    /**
     * The cast to the platform WebView is what lets Robolectric's shadow track loads, clients and
     * bridges.
     */
    private fun web(activity: MainActivity) = activity.findViewById<X5WebView>(R.id.web_view).view as WebView

    /**
     * lastLoadedUrl stays null until loadUrl is called, which is how these tests tell that nothing
     * has started.
     */
    private fun loaded(activity: MainActivity) = shadowOf(web(activity)).lastLoadedUrl

    /**
     * Clicks a view in the most recently shown dialog, here the consent dialog.
     */
    private fun tap(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()

    /**
     * Calls onKeyDown directly, so its return value shows whether the activity consumed the key.
     */
    private fun key(activity: MainActivity, code: Int) = activity.onKeyDown(code, KeyEvent(KeyEvent.ACTION_DOWN, code))

    @Test
    fun job1_startOpensMainActivityInMApplication() {
        assertTrue(launch().application is MApplication)
    }

    @Test
    fun job2_nothingStartsBeforeConsent() {
        var activity = launch()
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable)
        // Five seconds passes the four-second fallback, so with no answer given the page must
        // still be unloaded.
        shadowOf(getMainLooper()).idleFor(5, TimeUnit.SECONDS)
        assertNull(loaded(activity))
        // Declining finishes the activity and stores nothing, so the next launch asks again.
        tap(R.id.btn_disagree)
        assertTrue(activity.isFinishing)
        assertNull(SPUtils.getString("firstStart", app))

        activity = launch()
        tap(R.id.tv_notice)
        // Tapping the notice link must queue an intent for the notice screen carrying its title
        // and URL.
        val notice = shadowOf(activity).nextStartedActivity
        assertEquals(UniversalH5Activity::class.java.name, notice.component!!.className)
        assertEquals("使用须知", notice.getStringExtra("h5title"))
        assertEquals(AppConfig.noticeUrl, notice.getStringExtra("h5url"))
        tap(R.id.btn_agree)
        assertEquals("1", SPUtils.getString("firstStart", app))
        // The callback comes from QbSdk's own thread, well before the 4000 ms fallback is due.
        for (i in 1..100) {
            if (loaded(activity) != null) break
            Thread.sleep(100)
            // Idling the main looper runs whatever the QbSdk callback posted there; the loop gives
            // up after 100 × 100 ms, ten seconds.
            shadowOf(getMainLooper()).idle()
        }
        assertEquals(AppConfig.url, loaded(activity))
        // After the load, isChuShi is also set to 1, the same state launchWithPage writes
        // directly.
        assertEquals("1", SPUtils.getString("isChuShi", app))
    }

    @Test
    fun job3_pageLoadsAfterFallbackThenAtOnce() {
        // Consent is already given but isChuShi is unset, and the QbSdk callback is spent on job2,
        // so loading must wait for the fallback.
        SPUtils.putString("firstStart", "1", app)
        var activity = launch()
        assertNull(loaded(activity))
        // Four seconds is enough: the fallback is due by then.
        shadowOf(getMainLooper()).idleFor(4, TimeUnit.SECONDS)
        assertEquals(AppConfig.url, loaded(activity))
        assertTrue(activity.findViewById<View>(R.id.status_bar).layoutParams.height > 0)
        assertTrue(ShadowLog.getLogsForTag("fastApp").any { it.msg.contains("同意协议开始获取设备信息") })
        val splash = activity.findViewById<View>(R.id.splash_bg)
        assertEquals(View.VISIBLE, splash.visibility)
        // The shadow never finishes a page by itself, so the test calls onPageFinished on the
        // registered client to hide the splash.
        shadowOf(web(activity)).webViewClient.onPageFinished(web(activity), AppConfig.url)
        assertEquals(View.GONE, splash.visibility)

        // With both keys set, the page loads during setup, with no waiting.
        assertEquals(AppConfig.url, loaded(launchWithPage()))
    }

    @Test
    fun job4_linksGoToTheirAppsOrStay() {
        val activity = launchWithPage()
        val web = web(activity)
        val client = shadowOf(web).webViewClient
        // Each payment link must be consumed and handed on as an ACTION_VIEW intent with the same
        // URI.
        val links = listOf("weixin://wap/pay?prepay=1", "alipays://platformapi/startApp")
        for (link in links) {
            assertTrue(client.shouldOverrideUrlLoading(web, link))
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals(link, intent.dataString)
        }
        // checkActivities(true) makes startActivity fail for intents no app resolves, so the same
        // links now raise the not-installed toasts.
        shadowOf(app).checkActivities(true)
        client.shouldOverrideUrlLoading(web, links[0])
        assertEquals("未检测到微信客户端，请安装后重试。", ShadowToast.getTextOfLatestToast())
        client.shouldOverrideUrlLoading(web, links[1])
        assertEquals("未检测到支付宝客户端，请安装后重试。", ShadowToast.getTextOfLatestToast())

        // A tel link is consumed without loading anything, so the last loaded URL stays the app
        // page.
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:10086"))
        assertEquals(AppConfig.url, loaded(activity))
        // An ordinary web link is consumed and loaded in the same view.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://example.com/next"))
        assertEquals("https://example.com/next", loaded(activity))
    }

    @Test
    fun job5_bridgeGivesTheIdOnlyOnTheAppsHost() {
        val activity = launchWithPage()
        val web = web(activity)
        // The activity itself is registered as the blAndroid interface.
        val bridge = shadowOf(web).getJavascriptInterface("blAndroid") as MainActivity
        assertTrue(bridge.checkWxExist())
        // Before any page starts, and on other hosts, the bridge returns an empty string.
        assertEquals("", bridge.getDeviceId_2())
        val client = shadowOf(web).webViewClient
        client.onPageStarted(web, "https://example.com/", null)
        assertEquals("", bridge.getDeviceId_2())
        // The host check ignores case: the upper-cased app URL still counts as the app's page.
        client.onPageStarted(web, AppConfig.url.uppercase(), null)
        val id = bridge.getDeviceId_2()
        assertTrue(id.matches(Regex("[0-9a-f]{32}")))
        assertEquals(id, bridge.getDeviceId_2())
        // Changing ANDROID_ID and rerunning init changes the id, so the bridge derives it on each
        // call instead of keeping the first result.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "another")
        DeviceTool.init(activity)
        assertNotEquals(id, bridge.getDeviceId_2())
    }

    @Test
    fun job6_backGoesBackThenLeavesOnSecondPress() {
        val activity = launchWithPage()
        // While the web view has history, back steps back and is consumed.
        shadowOf(web(activity)).setCanGoBack(true)
        assertTrue(key(activity, KeyEvent.KEYCODE_BACK))
        assertEquals(1, shadowOf(web(activity)).goBackInvocations)
        shadowOf(web(activity)).setCanGoBack(false)

        // Other keys neither warn nor close the activity.
        key(activity, KeyEvent.KEYCODE_VOLUME_UP)
        key(activity, KeyEvent.KEYCODE_VOLUME_UP)
        assertNull(ShadowToast.getLatestToast())
        assertFalse(activity.isFinishing)

        // With no history, the first back press only shows a toast naming the app, and the second
        // finishes the activity.
        assertTrue(key(activity, KeyEvent.KEYCODE_BACK))
        assertEquals("再按一次退出" + app.getString(R.string.app_name), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        key(activity, KeyEvent.KEYCODE_BACK)
        assertTrue(activity.isFinishing)
    }

    private fun notice(title: String?, url: String?): UniversalH5Activity {
        val intent = Intent(app, UniversalH5Activity::class.java).putExtra("h5title", title).putExtra("h5url", url)
        return Robolectric.buildActivity(UniversalH5Activity::class.java, intent).setup().get()
    }

    private fun UniversalH5Activity.title() = findViewById<TextView>(R.id.tv_title).text.toString()

    private fun UniversalH5Activity.loaded() = shadowOf(findViewById<WebView>(R.id.web_view)).lastLoadedUrl

    @Test
    fun job7_noticeScreenShowsItsPage() {
        val notice = notice("使用须知", AppConfig.noticeUrl)
        assertEquals("使用须知", notice.title())
        assertEquals(AppConfig.noticeUrl, notice.loaded())
        notice.findViewById<View>(R.id.back_view).performClick()
        assertTrue(notice.isFinishing)

        // With neither extra, the title falls back to the app name and nothing is loaded.
        val missing = notice(null, null)
        assertEquals(app.getString(R.string.app_name), missing.title())
        assertNull(missing.loaded())
    }
}
