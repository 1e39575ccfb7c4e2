/*
 * Contract for a node in a DOM-like tree that is backed by Android views. It covers tag, id,
 * attributes, classes and style, links to parent, children and siblings, geometry and scroll
 * accessors, and event registration and dispatch. Each add-listener method returns a
 * UniCallbackWrapper, which can be passed to the removeEventListener overload that takes a
 * wrapper. Child edits go through appendChild, insertBefore, replaceChild and removeChild.
 */
package io.dcloud.uniapp.runtime

import android.view.View
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UniCallbackWrapper

interface INode {
    var tagName: String // tag name
    val nodeId: String // 节点id
    var ext: Map<String, Any>// 扩展属性
    var nodeName: String
    val childCount: Int
    var children: MutableList<INode>
    /**
     * attributes uses the uts Map, while ext, styleMap, attributeMap and dataset use Kotlin's
     * read-only Map.
     */
    var attributes: io.dcloud.uts.Map<String, Any>
    var id: String
    var classList: UTSArray<String>
    /*
    * 获取或者设置节点属性
    * */
    fun getAttribute(attributeName: String): String?

    fun getAnyAttribute(attributeName: String): Any?

    fun setAttribute(name: String, value: String)

    /**
     * Counterpart of setAttribute for non-string values; value must be non-null.
     */
    fun setAnyAttribute(name: String, value: Any)

    fun removeAttribute(attrName: String)
    // ----------------------------------------------------------------
    var style: CSSStyleDeclaration

    val styleMap: Map<String, Any>

    /**
     * The client sizes are nullable, so callers must handle null.
     */
    var clientHeight: Float?
    var clientWidth: Float?
    var clientLeft: Float?
    var clientTop: Float?

    fun getContainerView(callback: (view: View) -> Unit)

    fun click()
    val events: Set<String>
    var parentElement: INode?

    fun getOffsetTop(): Int

    val offsetLeft: Int

    val offsetWidth: Int

    val offsetHeight: Int

    val firstChild: INode? // firstChild

    val lastChild: INode? // lastChild

    val previousSibling: INode?

    val nextSibling: INode?

    val previousElementSibling: INode?

    val nextElementSibling: INode?

    var innerHTML: String

    fun focus()

    fun blur()

    fun contains(otherNode: INode): Boolean

    val attributeNames: Array<String>

    val attributeMap: Map<String, Any>
    /**
     * Scroll positions are read and written as Number, while scroll width and height come back as
     * Float.
     */
    fun getScrollTop(): Number
    fun setScrollTop(value: Number)
    fun getScrollLeft(): Number
    fun setScrollLeft(value: Number)
    fun getScrollWidth(): Float
    fun getScrollHeight(): Float
    val x: Float
    val y: Float
    var isConnected: Boolean
    fun getWidth(): Float
    fun getHeight(): Float
    var parentNode: INode? // parentNode
    var childNodes: List<INode> // childNodes
    val typeName: String
    val boundingClientRect: DOMRect
    val dataset: Map<String, Any>

    /**
     * T and R are fixed at the call site, and the returned wrapper identifies this registration
     * for later removal.
     */
    fun <T: Event, R: Any?> addEventListener(type: String, listener: (event: T) -> R): UniCallbackWrapper

    fun addClickEventListener(listener: (event: MouseEvent) -> Unit): UniCallbackWrapper

    fun addTouchEventListener(type: String, listener: (event: TouchEvent) -> Unit): UniCallbackWrapper

    /**
     * Takes only a type, so it cannot single out one listener; the wrapper overload can.
     */
    fun removeEventListener(type: String)

    fun removeEventListener(type: String, callbackWrapper: UniCallbackWrapper)

    fun <T: Event, R: Any?> removeEventListener(type: String, listener: (event: T) -> R)

    fun updateStyle(style: Map<String, Any?>)

    /**
     * value defaults to null; the overload below requires a non-null Event instead.
     */
    fun dispatchEvent(type: String, value: Any? = null)

    fun dispatchEvent(type: String, value: Event)

    fun updateAttrs(attrs: Map<String, Any>)

    fun syncStyle(style: Map<String, Any>)

    /**
     * destroy defaults to false and callback to null, so a plain call needs only the child.
     */
    fun removeChild(child: INode?, destroy:Boolean = false, callback: (() -> Unit)? = null): INode
    fun remove()
    fun appendChild(aChild: INode)
    fun hasChildNodes(): Boolean
    fun getChildNodeAt(position: Int):INode?
    fun insertBefore(child: INode, anchor: INode?): INode
    /**
     * Overload with no anchor; the two-argument form also accepts a null anchor.
     */
    fun insertBefore(child: INode): INode

    var lazy: Boolean
    fun takeSnapshot(options: TakeSnapshotOptions)

    val drawableContext: DrawableContext

    fun dispatchEventWithBubble(type: String, value: Event)

    fun replaceChild(newChild: INode, oldChild: INode): INode

    /**
     * Calls a method by name with variadic nullable params and returns a non-null Any.
     */
    fun invoke(method: String, vararg params: Any?): Any

    fun hasAttribute(attName: String): Boolean

    fun isEqualNode(otherNode: INode): Boolean
    fun cloneNode(): INode

    fun scrollTo(x: Number, y: Number)

    fun scrollBy(x: Number, y: Number)
}
