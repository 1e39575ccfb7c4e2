/*
 * A DOM node for a scroll container. It forces overflow to scroll, starts scrollTop and scrollLeft
 * at 0, and checks each inserted child to set up refresher slots and to flag sticky children. The
 * scrollX and scrollY attributes are parsed onto the node and also forwarded to the component
 * props. Scroll commands and size queries go through the attached BasicScrollContaierComponent
 * when there is one, converting dip on the node side to px on the view side. Nested scrolling is
 * bridged by sending startnestedscroll, nestedprescroll and stopnestedscroll events to page
 * listeners, and pre-scroll consumption is reported back through a callback.
 */
package io.dcloud.uniapp.dom.node

import android.view.View
import io.dcloud.uniapp.UniSDKEngine
import io.dcloud.uniapp.interfaces.INodeData
import io.dcloud.uniapp.runtime.Event
import io.dcloud.uniapp.runtime.INode
import io.dcloud.uniapp.runtime.NestedPreScrollEvent
import io.dcloud.uniapp.runtime.StartNestedScrollEvent
import io.dcloud.uniapp.ui.component.BasicScrollContaierComponent
import io.dcloud.uniapp.ui.component.IComponent
import io.dcloud.uniapp.ui.view.list.IListView
import io.dcloud.uniapp.ui.view.scroller.IScrollerView
import io.dcloud.uniapp.util.UniUtil
import io.dcloud.uts.UniCallbackWrapper

open class ScrollerNode constructor(data: INodeData, pageNode: PageNode) : DomNode(data, pageNode) {
    /**
     * Carries pre-scroll deltas in dip. A listener that calls consumed reports how much it used,
     * and the amount is stored back in px. Both counts stay 0 if no listener calls consumed.
     */
    class NodeNestedPreScrollEvent constructor(deltaX: Number, deltaY: Number): NestedPreScrollEvent("nestedprescroll", deltaX, deltaY) {
        var consumedX: Int = 0
        var consumedY: Int = 0
        override fun consumed(x: Number, y: Number) {
            consumedX = UniUtil.value2px(x).toInt()
            consumedY = UniUtil.value2px(y).toInt()
        }
    }

    var scrollY: Boolean = false
    var scrollX: Boolean = false
    var orientation: Int = 1;

    /**
     * Becomes true once a sticky header or sticky section child is inserted. Nothing in this class
     * sets it back to false.
     */
    var shouldSticky = false;

    override fun applyDefaultStyle() {
        this.style.set("overflow", "scroll");
    }
    init {
        attributes["scrollTop"] = "0"
        attributes["scrollLeft"] = "0"

        originIgnorePadding = true

    }

    /**
     * Both insert overloads run the same child checks before delegating, so refresher and sticky
     * handling applies whichever overload a caller uses.
     */
    override fun insertBefore(child: INode): INode {
        checkChildrenSlot(child);
        checkChildrenSticky(child)
        return super.insertBefore(child)
    }

    override fun insertBefore(child: INode, anchor: INode?): INode {
        checkChildrenSlot(child);
        checkChildrenSticky(child)

        return super.insertBefore(child, anchor)
    }

    private fun checkChildrenSlot(aChild: INode) {
        val slotName = UniUtil.getString(aChild.getAttribute("slot"))
        // Only DomNode children whose slot attribute is exactly refresher are changed. The
        // absolute position is written to lockStyle as well as to position.
        if (slotName == "refresher" && aChild is DomNode) {
            // refresher 组件固定为绝对定位，并延迟加载
            aChild.lockStyle["position"] = "absolute"
            aChild.lazy = true
            aChild.position = "absolute"
            // 如无 width 赋值，则绑定到与父组件相同
            if (!aChild.styleMap.containsKey("width")) {
                aChild.updateProps("width", "100%", null);
            }
        }

    }
    private fun checkChildrenSticky(aChild: INode) {
        // 检测到 sticky 组件时，标记需要进行吸顶处理
        if (aChild is StickyHeaderNode || aChild is StickySectionNode) {
            shouldSticky = true
        }
    }

    override fun setAttrProp(
        key: String,
        value: Any?,
        componentProps: kotlin.collections.MutableMap<String, Any?>?
    ): kotlin.Boolean {
        // Returning true keeps the base class from handling scrollY. The raw value is forwarded to
        // the component, while the node keeps a parsed Boolean that uses the current value as the
        // default.
        if (key == "scrollY") {
            this.scrollY = UniUtil.getBoolean(value, this.scrollY)
            if (componentProps != null) {
                componentProps[key] = value
            }
            markUpdated()
            return true

        }
        if (key == "scrollX") {
            this.scrollX = UniUtil.getBoolean(value, this.scrollX)
            if (componentProps != null) {
                componentProps[key] = value
            }
            markUpdated()
            return true
        }

        return super.setAttrProp(key, value, componentProps)
    }

    /**
     * Returns true only when the element with this id exists, a startnestedscroll listener is
     * registered, and that listener's result reads as true. Otherwise it returns false.
     */
    fun startNestedScroll(id: String): Boolean {
        val target = pageNode.document.getElementById(id)
        val callback = getUniCallbackWrapper("startnestedscroll")
        if (target != null && callback != null) {
            val event = StartNestedScrollEvent("startnestedscroll", target)
            val result = callback.invoke(event)
            return UniUtil.getBoolean(result, false)

        }
        return false;
    }

    /**
     * Dispatch is synchronous, because consumption is read right after dispatchEvent, so a
     * listener must call consumed during dispatch. For example, at density 3 a deltaY of 30 px
     * reaches the listener as 10 dip, and consumed(0, 10) comes back as 30 px.
     */
    fun nestedPreScroll(deltaX: Int, deltaY: Int, callback: (consumedX: Int, consumedY: Int) -> Unit) {
        val event = NodeNestedPreScrollEvent(UniUtil.value2dip(deltaX).toFloat(), UniUtil.value2dip(deltaY).toFloat())
        this.dispatchEvent(event.type, event)
        callback(event.consumedX, event.consumedY)
    }

    fun stopNestedScroll() {
        val event = Event("stopnestedscroll")
        this.dispatchEvent(event.type, event)
    }
    override fun scrollBy(x: Number, y: Number) {
        val component = getComponent()

        if (component is BasicScrollContaierComponent) {
            val view = component.getInnerView()
            // Does nothing when it is not on the UI thread or the inner view does not exist yet.
            // scrollTo has neither check and hands those cases to the component.
            if (view != null && UniSDKEngine.getQueueManager().isOnUIThread()) {
                val posX = UniUtil.value2px(x)
                val posY = UniUtil.value2px(y)
                view.scrollBy(posX.toInt(), posY.toInt())
            }
        }
    }

    override fun scrollTo(x: Number, y: Number) {
        val component = getComponent()

        if (component is BasicScrollContaierComponent) {
            val posX = UniUtil.value2px(x)
            val posY = UniUtil.value2px(y)
            component.scrollTo(posX.toInt(), posY.toInt())
        }
    }

    /**
     * Prefers the content height from an IScrollerView or IListView. Other inner views fall back
     * to the node's own height, with NaN treated as 0. The result is in dip.
     */
    override fun getScrollHeight(): Float {
        val component = getComponent()

        if (component is BasicScrollContaierComponent) {
            val view = component.getInnerView()
            if (view != null) {

                val height = if (view is IScrollerView) {
                    view.scrollHeight
                } else if (view is IListView) {
                    view.scrollHeight

                }else {
                    if (this.getHeight().isNaN()) 0f else this.getHeight()
                }
                return UniUtil.value2dip(height).toFloat()
            }
        }

        return UniUtil.value2dip(this.getHeight()).toFloat()
    }

    override fun getScrollWidth(): Float {
        val component = getComponent()

        if (component is BasicScrollContaierComponent) {
            val view = component.getInnerView()
            if (view != null) {
                val width = if (view is IScrollerView) {
                    view.scrollWidth
                } else if (view is IListView) {
                    view.scrollWidth
                } else{
                    if (this.getWidth().isNaN()) 0f else this.getWidth()
                }

                return UniUtil.value2dip(width).toFloat()
            }
        }

        return UniUtil.value2dip(this.getWidth()).toFloat()
    }

    /**
     * Reads the value last stored in componentAttrs, not the live view offset, and defaults to 0.
     */
    override fun getScrollLeft(): Number {
        return UniUtil.getFloat(componentAttrs["scrollLeft"], 0f)
    }
    override fun setScrollLeft(value: Number) {
        setAnyAttribute("scrollLeft", value)
    }

    override fun getScrollTop(): Number {
        return UniUtil.getFloat(componentAttrs["scrollTop"], 0f);
    }

    override fun setScrollTop(value: Number) {
        setAnyAttribute("scrollTop", value)
    }
}
