/*
 * Tests the sticky-header node at 2 px a dip. It checks which attributes the node keeps, how its
 * padding array becomes px for each edge, and how a sticky section set on the node reaches the
 * header view that its component creates.
 */
package io.dcloud.uniapp.dom.node

import android.content.Context
import android.widget.FrameLayout
import io.dcloud.uniapp.appframe.PageProxy
import io.dcloud.uniapp.dom.flexbox.FlexNodeStyle.Edge
import io.dcloud.uniapp.start.Example
import io.dcloud.uniapp.ui.component.BasicComponent
import io.dcloud.uniapp.ui.view.sticky.IStickyHeader
import io.dcloud.uniapp.ui.view.sticky.IStickySection
import io.dcloud.uts.utsArrayOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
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
class StickyHeaderNodeTest {
    private val page = PageNode(Example.nodeData("page"))
    private val header = StickyHeaderNode(Example.nodeData("sticky-header"), page)

    /**
     * A host view that implements IStickyHeader, so the component has a view to hand the section
     * to.
     */
    private class HeaderView(context: Context) : FrameLayout(context), IStickyHeader {
        override var stickySection: IStickySection? = null
    }

    @Test
    fun theHeaderTakesOffsetTopHeaderIdAndFourPaddingsAndIgnoresStyles() {
        // offsetTop as the string "12" is read as the int 12; the padding array runs top, right,
        // bottom, left, in dip.
        header.updateAttrs(mapOf("offsetTop" to "12", "headerId" to "h1", "padding" to utsArrayOf<Number>(1, 2, 3, 4.5)))
        // A padding string is not an array, so the earlier array stays.
        header.setAnyAttribute("padding", "5px")
        header.updateStyle(mapOf("color" to "red"))
        assertEquals(12, header.getOffsetTop())
        // Each padding doubles to px: 1, 2, 3 and 4.5 dip become 2, 4, 6 and 9.
        assertEquals(mapOf(Edge.EDGE_TOP to 2f, Edge.EDGE_RIGHT to 4f, Edge.EDGE_BOTTOM to 6f, Edge.EDGE_LEFT to 9f), header.paddings)
        assertEquals(listOf<Number>(1, 2, 3, 4.5), header.padding)
        // Only offsetTop and headerId go to the component; padding and the color style are stored
        // nowhere, so attributes and styles stay empty.
        assertEquals(mapOf("offsetTop" to "12", "headerId" to "h1"), header.componentAttrs)
        assertTrue(header.attributes.isEmpty() && header.styleMap.isEmpty())
        assertTrue(header.shouldSticky())
        // Two separate headers get different item view types.
        assertNotEquals(StickyHeaderNode(Example.nodeData("sticky-header"), page).getItemViewType(), header.getItemViewType())
    }

    @Test
    fun theSectionIsHandedToTheHeaderViewWhenItIsCreated() {
        val section = object : IStickySection {}
        // The section is set before the host view exists; creating the view passes the section on
        // to it.
        header.stickySection = section
        val component = object : BasicComponent<HeaderView>(PageProxy(RuntimeEnvironment.getApplication()), header) {
            override fun initComponentView(context: Context) = HeaderView(context)
        }
        component.createComponentHostView()
        assertSame(section, component.mHostView!!.stickySection)
        // destroy drops the node's reference to the header view.
        header.destroy()
        assertNull(header.stickyHeaderView)
    }
}
