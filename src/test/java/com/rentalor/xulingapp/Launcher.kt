/*
 * Starts whichever activity the package's launcher intent names and prints every TextView's text.
 * It reads the latest dialog if there is one, and otherwise the activity window. AppTest reuses
 * launch, so both follow the same startup path. main runs show through JUnitCore.
 */
package com.rentalor.xulingapp

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

/** Not a test: starts the app through its launcher intent and prints the words on its screen. */
@RunWith(RobolectricTestRunner::class)
class Launcher {

    @Test
    fun show() {
        val activity = launch()
        texts(ShadowDialog.getLatestDialog()?.window?.decorView ?: activity.window.decorView).forEach(::println)
    }

    /**
     * Walks the view tree depth first in child order; any other view type adds nothing.
     */
    private fun texts(view: View): List<CharSequence> = when (view) {
        is TextView -> listOf(view.text)
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    companion object {
        fun launch(): Activity {
            val app = RuntimeEnvironment.getApplication()
            // The !! fails at once if the manifest declares no launcher activity.
            val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent)
                .setup().get()
        }

        @JvmStatic
        fun main(args: Array<String>) = JUnitCore.main(Launcher::class.java.name)
    }
}
