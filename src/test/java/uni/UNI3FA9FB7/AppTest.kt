/*
 * Tests the app's entry page on Robolectric by reading its console output. Standard output is
 * replaced by a UTF-8 buffer before the activity is set up, so that even the launch lines are
 * captured, and it is put back after each test. The web-view is looked up by id on the first
 * current page each time it is read. Tests push history entries, fire the download listener and
 * post messages in the way Launcher stands in for the renderer, then check the logged lines, the
 * dialogs and any started activity.
 */
package uni.UNI3FA9FB7

import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import io.dcloud.uniapp.appframe.activity.UniPageActivity
import io.dcloud.uniapp.dom.node.WebViewNode
import io.dcloud.uniapp.framework.getCurrentPages
import io.dcloud.uniapp.start.Launcher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import java.io.ByteArrayOutputStream
import java.io.PrintStream

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val console = ByteArrayOutputStream()
    private val stdout = System.out
    private lateinit var controller: ActivityController<UniPageActivity>
    private val activity get() = controller.get()
    private val webView get() = (getCurrentPages()[0].`$querySelector`("#web-view") as WebViewNode).webView

    @Before
    fun start() {
        // Autoflush is on, so every println reaches the buffer before logged() reads it.
        System.setOut(PrintStream(console, true, "UTF-8"))
        controller = Robolectric.buildActivity(UniPageActivity::class.java).setup()
    }

    @After
    fun restore() = System.setOut(stdout)

    private fun logged() = console.toString("UTF-8")

    @Test
    fun startOpensTheEntryPageWithItsWebView() {
        assertEquals("昔枫音乐盒", activity.title)
        assertEquals("file:///android_asset/static/html/index.html", shadowOf(webView).lastLoadedUrl)
        assertTrue(activity.assets.open("static/html/index.html").reader().readText().contains("uniWebView.postMessage"))
        // The log opens with the app's banner line, then the launch and show lines, each followed
        // by its source location.
        assertTrue(logged().startsWith("昔枫音乐盒 (__UNI__3FA9FB7) 1.0.0\nApp Launch  at App.uvue:5\nApp Show  at App.uvue:8\n"))
        assertTrue(getApp() is GenApp)
        assertTrue((getCurrentPages()[0] as GenPagesIndexIndex).webviewContext != null)
    }

    @Test
    fun backOnTheLastPageTakesTheWebViewBackOneEntry() {
        // Two pushed entries leave a page to go back to.
        shadowOf(webView).pushEntryToHistory("https://example.com/a")
        shadowOf(webView).pushEntryToHistory("https://example.com/b")
        // With only one page open, back goes to the web-view, which moves back one entry, and the
        // page logs it.
        @Suppress("DEPRECATION") activity.onBackPressed()
        assertEquals("https://example.com/a", webView.url)
        assertTrue(logged().endsWith("返回  at pages/index/index.uvue:26\n"))
    }

    private fun download(button: Int): Intent? {
        // 5000000 bytes are logged as 4882KB: 5000000 / 1024 = 4882.8, cut down.
        shadowOf(webView).downloadListener.onDownloadStart("https://example.com/song.mp3", "", "", "audio/mpeg", 5000000)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("跳转提示", shadowOf(dialog).title)
        dialog.getButton(button).performClick()
        // Idling runs the work the click posted before the started activity is checked.
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun downloadLogsTheSizeAndOkOpensTheUrl() {
        val intent = download(AlertDialog.BUTTON_POSITIVE)!!
        // OK opens the download URL with an ACTION_VIEW intent.
        assertTrue(logged().contains("下载链接: https://example.com/song.mp3\n文件大小: 4882KB"))
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://example.com/song.mp3", intent.dataString)
    }

    @Test
    fun downloadCancelledStartsNothing() {
        // The negative button starts no activity.
        assertNull(download(AlertDialog.BUTTON_NEGATIVE))
    }

    @Test
    fun messageFromThePageIsLoggedAsJson() {
        // The JSON comes back in the log with the same key order and the same literal values.
        Launcher.postMessage(webView, """{"song":"示例","tags":["a","b"],"n":3,"ok":true,"none":null}""")
        assertTrue(logged().contains("""{"song":"示例","tags":["a","b"],"n":3,"ok":true,"none":null}  at pages/index/index.uvue:42"""))
    }

    @Test
    fun pauseResumeAndDestroyHideShowAndExitTheApp() {
        // Each pause logs Hide, each resume logs Show and destroy logs Exit last; stop adds no
        // line of its own.
        controller.pause().resume().pause().stop().destroy()
        assertTrue(logged().endsWith("App Hide  at App.uvue:11\nApp Show  at App.uvue:8\nApp Hide  at App.uvue:11\nApp Exit  at App.uvue:31\n"))
    }
}
