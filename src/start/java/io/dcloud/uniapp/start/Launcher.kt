package io.dcloud.uniapp.start

import android.app.AlertDialog
import android.os.Looper
import android.webkit.WebView
import io.dcloud.uniapp.appframe.activity.UniPageActivity
import io.dcloud.uniapp.dom.node.WebViewNode
import io.dcloud.uniapp.framework.getCurrentPages
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.lang.reflect.InvocationTargetException
import kotlin.system.exitProcess

/**
 * Starts the app on Robolectric, which stands in for the Android device, and plays the user's actions
 * from standard input, one a line: open URL, back, download URL BYTES, message JSON, ok, cancel, pause,
 * resume, quit. After each it prints the screen: its title, the web-view's URL, the open dialog and
 * any activity started; the app's console lines come as they are logged. Robolectric's WebView renders
 * nothing, so the launcher does the renderer's part: it adds the pages it loads to the history, and
 * hands downloads and the page's messages to the web-view's listener and JavaScript interface.
 */
@RunWith(RobolectricTestRunner::class)
class Launcher {
    @Test
    fun run() {
        val controller = Robolectric.buildActivity(UniPageActivity::class.java).setup()
        val activity = controller.get()
        // Expects the first page to hold a web-view with id "web-view". Any other node type fails
        // the cast.
        val webView = (getCurrentPages()[0].`$querySelector`("#web-view") as WebViewNode).webView
        // Robolectric's WebView keeps no history of loads. The start URL is pushed by hand, so
        // back has an entry to return to.
        shadowOf(webView).pushEntryToHistory(webView.url)
        report(activity, webView)
        for (line in System.`in`.bufferedReader().lineSequence()) {
            // A limit of 3 keeps the byte count of download as the third word. message takes the
            // rest of the line instead, so spaces in the JSON survive.
            val words = line.trim().split(" ", limit = 3)
            val argument = words.getOrElse(1) { "" }
            println("> ${line.trim()}")
            try { when (words[0]) {
                "open" -> {
                    webView.loadUrl(argument)
                    shadowOf(webView).pushEntryToHistory(argument)
                }
                "back" -> @Suppress("DEPRECATION") activity.onBackPressed()
                "download" -> shadowOf(webView).downloadListener
                    .onDownloadStart(argument, "", "", "", words.getOrElse(2) { "0" }.toLong())
                "message" -> postMessage(webView, line.trim().removePrefix("message").trim())
                "ok" -> ShadowAlertDialog.getLatestAlertDialog()?.getButton(AlertDialog.BUTTON_POSITIVE)?.performClick()
                "cancel" -> ShadowAlertDialog.getLatestAlertDialog()?.getButton(AlertDialog.BUTTON_NEGATIVE)?.performClick()
                "pause" -> controller.pause()
                "resume" -> controller.resume()
                "quit" -> {
                    // Drives the activity through to destroyed, so the app's exit is logged before
                    // returning.
                    controller.pause().stop().destroy()
                    return
                }
                else -> println("unknown action: ${words[0]}")
            } } catch (e: Exception) {
                // Reflection wraps what postMessage throws in InvocationTargetException, so its
                // cause's message is shown.
                println("malformed ${words[0]}: ${(if (e is InvocationTargetException) e.cause else e)?.message}")
            }
            // Runs the main looper's posted work, so the report sees the action's effects.
            shadowOf(Looper.getMainLooper()).idle()
            report(activity, webView)
        }
    }

    private fun report(activity: UniPageActivity, webView: WebView) {
        println("title: ${activity.title}")
        println("web-view: ${webView.url}")
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // The latest dialog may already be dismissed. Only a showing one is printed.
        if (dialog != null && dialog.isShowing) println("dialog: ${shadowOf(dialog).title} | ${shadowOf(dialog).message}")
        // nextStartedActivity takes the intent off the queue, so each start is printed once.
        shadowOf(activity).nextStartedActivity?.let { println("started: ${it.action} ${it.dataString}") }
    }

    companion object {
        /** What the page's script does: post a message through the web-view's JavaScript interface. */
        fun postMessage(webView: WebView, json: String) {
            val bridge = shadowOf(webView).getJavascriptInterface("uniWebView")
            // isAccessible lets the method be invoked even when the interface's class is not
            // public.
            bridge.javaClass.getMethod("postMessage", String::class.java).apply { isAccessible = true }.invoke(bridge, json)
        }

        @JvmStatic
        fun main(args: Array<String>) {
            val result = JUnitCore.runClasses(Launcher::class.java)
            result.failures.forEach { println(it.trace) }
            // Robolectric's looper thread never ends by itself.
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
