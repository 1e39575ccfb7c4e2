/*
 * Tests the scroll-view node on Robolectric at 2 px a dip. It covers how the node treats refresher
 * and sticky children, how it reads scroll directions, how it starts and runs nested scrolling
 * through event listeners, and how it moves or measures the inner view of a scroll container
 * component built on it. JUnit makes a new instance for each test, so each one starts from a fresh
 * page and scroller. A component is built only where a test needs a view, because scrolling and
 * scroll sizes act on that view. Deltas reach listeners in dip and come back in px, so the worked
 * numbers halve going in and double coming out.
 */
package io.dcloud.uniapp.dom.node

import android.content.Context
import android.widget.FrameLayout
import io.dcloud.uniapp.appframe.PageProxy
import io.dcloud.uniapp.runtime.Event
import io.dcloud.uniapp.runtime.INode
import io.dcloud.uniapp.runtime.NestedPreScrollEvent
import io.dcloud.uniapp.runtime.StartNestedScrollEvent
import io.dcloud.uniapp.start.Example
import io.dcloud.uniapp.ui.component.BasicScrollContaierComponent
import io.dcloud.uniapp.ui.view.scroller.IScrollerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** At xhdpi a dip is 2 px. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xhdpi")
class ScrollerNodeTest {
    private val page = PageNode(Example.nodeData("page"))
    private val scroller = ScrollerNode(Example.nodeData("scroll-view"), page)

    private fun child() = DomNode(Example.nodeData("view"), page)

    /**
     * A view that also reports a scroll size of 300 by 900 px, so that getScrollWidth and
     * getScrollHeight have a size to convert; at 2 px a dip they read 150 and 450.
     */
    private class InnerScroller(context: Context) : FrameLayout(context), IScrollerView {
        override val scrollWidth = 300
        override val scrollHeight = 900
    }

    /**
     * Builds a scroll container component on the scroller and creates its host view; inner makes
     * the view that initComponentView returns, a plain FrameLayout unless a test passes another.
     */
    private fun component(inner: (Context) -> FrameLayout = ::FrameLayout) =
        object : BasicScrollContaierComponent(PageProxy(RuntimeEnvironment.getApplication()), scroller) {
            override fun initComponentView(context: Context) = inner(context)
        }.apply { createComponentHostView() }

    @Test
    fun aRefresherChildIsAbsoluteLazyAndFullWidthUnlessItHasAWidth() {
        val refresher = child().apply { setAttribute("slot", "refresher") }
        val narrow = child().apply { setAttribute("slot", "refresher"); style.set("width", "50%") }
        val plain = child()
        scroller.appendChild(refresher)
        // insertBefore puts narrow ahead of refresher, which is why the children end up ordered
        // narrow, refresher, plain.
        scroller.insertBefore(narrow, refresher)
        scroller.appendChild(plain)
        // A refresher slot gets absolute position both as a locked style and as its position,
        // becomes lazy, and gets width 100% because it set no width of its own.
        assertEquals(listOf("absolute", "absolute", true, "100%"), listOf(refresher.lockStyle["position"], refresher.position, refresher.lazy, refresher.styleMap["width"]))
        // A width the refresher set itself is kept rather than replaced by 100%.
        assertEquals("50%", narrow.styleMap["width"])
        // A child without the refresher slot stays relative and not lazy, and gets no width.
        assertEquals(listOf("relative", false, null), listOf(plain.position, plain.lazy, plain.styleMap["width"]))
        assertEquals(listOf<INode>(narrow, refresher, plain), scroller.children)
    }

    @Test
    fun aStickyChildMarksTheScroller() {
        scroller.appendChild(child())
        // A plain child leaves shouldSticky false; only appending a sticky section turns it on.
        assertFalse(scroller.shouldSticky)
        scroller.appendChild(StickySectionNode(Example.nodeData("sticky-section"), page))
        assertTrue(scroller.shouldSticky)
    }

    @Test
    fun scrollDirectionsAreReadAndPassedOnAndAnUnreadableValueKeepsTheOld() {
        // The string "true" is read as true for scrollY, and scrollX accepts a Boolean directly.
        scroller.updateAttrs(mapOf("scrollY" to "true", "scrollX" to true))
        // "sideways" can't be read as a Boolean, so scrollY keeps its earlier true, while the raw
        // value still replaces the one passed to the component.
        scroller.setAnyAttribute("scrollY", "sideways")
        assertTrue(scroller.scrollY && scroller.scrollX)
        assertEquals(mapOf("scrollY" to "sideways", "scrollX" to true), scroller.componentAttrs)
        // Scroll directions go to componentAttrs and not to the node's own attributes.
        assertFalse(scroller.hasAttribute("scrollY"))
    }

    @Test
    fun startNestedScrollNeedsAnExistingIdAndAListenerThatAgrees() {
        // The scroller is appended to the page before its id is set, so that startNestedScroll has
        // a node with id list to find.
        page.appendChild(scroller)
        scroller.setAttribute("id", "list")
        // With no startnestedscroll listener the answer is false, even for an existing id.
        assertFalse(scroller.startNestedScroll("list"))
        var target: INode? = null
        scroller.addEventListener("startnestedscroll") { e: StartNestedScrollEvent -> target = e.node; true }
        // An id that no node has gives false, even with a listener that agrees.
        assertFalse(scroller.startNestedScroll("missing"))
        assertTrue(scroller.startNestedScroll("list"))
        // The event carries the scroller itself as its node.
        assertSame(scroller, target)
        // After a listener that answers the string "yes" is added, the result is false, so a
        // non-Boolean answer does not count as agreement.
        scroller.addEventListener("startnestedscroll") { _: StartNestedScrollEvent -> "yes" }
        assertFalse(scroller.startNestedScroll("list"))
    }

    @Test
    fun nestedPreScrollGivesTheListenerDipAndReportsWhatItConsumedInPx() {
        val deltas = ArrayList<Number>()
        scroller.addEventListener("nestedprescroll") { e: NestedPreScrollEvent ->
            deltas += listOf(e.deltaX, e.deltaY)
            e.consumed(e.deltaX.toFloat() / 2, 5.3)
        }
        var consumed = listOf<Int>()
        // The listener gets 30 and -41 px as 15 and -20.5 dip and consumes 7.5 and 5.3 dip; these
        // come back as 15 and 10 px, because 5.3 × 2 = 10.6 is cut down to 10.
        scroller.nestedPreScroll(30, -41) { x, y -> consumed = listOf(x, y) }
        assertEquals(listOf<Number>(15f, -20.5f), deltas)
        assertEquals(listOf(15, 10), consumed)
        scroller.removeEventListener("nestedprescroll")
        // With the listener removed nothing is consumed, so the callback gets 0, 0.
        scroller.nestedPreScroll(30, -41) { x, y -> consumed = listOf(x, y) }
        assertEquals(listOf(0, 0), consumed)
        var stopped = false
        scroller.addEventListener("stopnestedscroll") { _: Event -> stopped = true }
        // stopNestedScroll dispatches a stopnestedscroll event to the node's listener.
        scroller.stopNestedScroll()
        assertTrue(stopped)
    }

    @Test
    fun scrollToAndScrollByMoveTheInnerViewInPx() {
        val inner = component().getInnerView()!!
        // scrollTo takes dip, so 10, 100 puts the inner view at 20, 200 px; scrollBy 5, -20 dip
        // then adds 10, -40 px, ending at 30, 160.
        scroller.scrollTo(10, 100)
        scroller.scrollBy(5, -20)
        assertEquals(listOf(30, 160), listOf(inner.scrollX, inner.scrollY))
    }

    @Test
    fun scrollSizesComeFromTheInnerScrollerViewInDip() {
        // Before any component exists there is no view to measure, and the height reads NaN.
        assertTrue(scroller.getScrollHeight().isNaN())
        component(::InnerScroller)
        assertEquals(listOf(150f, 450f), listOf(scroller.getScrollWidth(), scroller.getScrollHeight()))
    }

    @Test
    fun scrollTopAndScrollLeftAreTheComponentAttributes() {
        // Scroll top starts at 0; the setters store the values as the component's attributes, and
        // they read back as Floats with no px conversion.
        assertEquals(0f, scroller.getScrollTop())
        scroller.setScrollTop(80)
        scroller.setScrollLeft(12.5)
        assertEquals(listOf(80f, 12.5f), listOf(scroller.getScrollTop(), scroller.getScrollLeft()))
    }
}
