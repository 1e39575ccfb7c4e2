/*
 * Starts the uni-app page activity under Robolectric, with WebView's stopLoading shadowed to count
 * calls, and checks that createWebviewContext finds the page's web-view node by id and drives its
 * WebView. Before each test the entry page is set up and two history entries are pushed, so back
 * and forward move between known URLs.
 */
package uts.sdk.modules.DCloudUniCreateWebviewContext

import android.webkit.WebView
import io.dcloud.uniapp.appframe.activity.UniPageActivity
import io.dcloud.uniapp.dom.node.WebViewNode
import io.dcloud.uniapp.framework.getCurrentPages
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWebView

/** ShadowWebView that also counts stopLoading. */
@Implements(WebView::class)
class StopCountingWebView : ShadowWebView() {
    var stops = 0

    @Implementation
    protected fun stopLoading() {
        stops++
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [StopCountingWebView::class])
class WebviewContextTest {
    private lateinit var webView: WebView
    private val shadow get() = Shadow.extract<StopCountingWebView>(webView)

    @Before
    fun start() {
        Robolectric.buildActivity(UniPageActivity::class.java).setup()
        // The cast needs the entry page that setup rendered to hold a web-view node with id
        // web-view; otherwise every test fails in setup.
        webView = (getCurrentPages()[0].`$querySelector`("#web-view") as WebViewNode).webView
        // ShadowWebView keeps its own back-forward list: after a and then b are pushed, b is
        // current, so goBack lands on a and goForward returns to b.
        shadow.pushEntryToHistory("https://example.com/a")
        shadow.pushEntryToHistory("https://example.com/b")
    }

    @Test
    fun contextOfThePageReachesItsWebViewForEachCall() {
        val context = createWebviewContext("web-view", getCurrentPages()[0])!!
        context.back()
        assertEquals("https://example.com/a", webView.url)
        context.forward()
        assertEquals("https://example.com/b", webView.url)
        context.reload()
        context.stop()
        context.evalJS("document.title")
        // Each count is exactly one, so each context method reached this WebView once.
        assertEquals(listOf(1, 1, 1, 1), listOf(shadow.goBackInvocations, shadow.goForwardInvocations, shadow.reloadInvocations, shadow.stops))
        assertEquals("document.title", shadow.lastEvaluatedJavascript)
    }

    @Test
    fun withoutAComponentTheTopPageIsSearched() {
        createWebviewContext("web-view", null)!!.back()
        assertEquals("https://example.com/a", webView.url)
    }

    @Test
    fun anIdThatMatchesNoNodeGivesNull() {
        assertNull(createWebviewContext("player", getCurrentPages()[0]))
        assertNull(createWebviewContext("player", null))
        assertNull(createWebviewContext("", getCurrentPages()[0]))
        assertNull(createWebviewContext("", null))
    }
}
