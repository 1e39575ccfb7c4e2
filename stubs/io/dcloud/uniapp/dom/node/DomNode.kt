// Stand-in for the host runtime's DOM node (io.dcloud.uniapp.dom.node.DomNode): attributes, styles,
// children and listeners kept in memory, the join to the node's component, and plain bodies for the
// INode members that nothing here calls.
package io.dcloud.uniapp.dom.node

import android.view.View
import io.dcloud.uniapp.dom.flexbox.FlexNodeStyle
import io.dcloud.uniapp.interfaces.INodeData
import io.dcloud.uniapp.runtime.CSSStyleDeclaration
import io.dcloud.uniapp.runtime.DOMRect
import io.dcloud.uniapp.runtime.DrawableContext
import io.dcloud.uniapp.runtime.Event
import io.dcloud.uniapp.runtime.INode
import io.dcloud.uniapp.runtime.MouseEvent
import io.dcloud.uniapp.runtime.TakeSnapshotOptions
import io.dcloud.uniapp.runtime.TouchEvent
import io.dcloud.uniapp.ui.component.IComponent
import io.dcloud.uniapp.ui.component.IComponentData
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UniCallbackWrapper

open class DomNode(data: INodeData, pageNode: PageNode?) : INode, IComponentData {
    /** The page's document; a PageNode is its own. */
    val pageNode: PageNode = pageNode ?: this as PageNode
    private var component: IComponent? = null
    private val listeners = LinkedHashMap<String, UniCallbackWrapper>()

    override val componentAttrs = LinkedHashMap<String, Any?>()
    val lockStyle = LinkedHashMap<String, Any>()
    val paddings = LinkedHashMap<FlexNodeStyle.Edge, Float>()
    var position: String = "relative"
    var originIgnorePadding = false

    override var tagName: String = data.tagName
    override val nodeId: String = (++lastNodeId).toString()
    override var ext: Map<String, Any> = emptyMap()
    override var nodeName: String = data.tagName
    override var children: MutableList<INode> = ArrayList()
    override val childCount: Int get() = children.size
    override var attributes = io.dcloud.uts.Map<String, Any>()
    override var id: String
        get() = getAttribute("id") ?: ""
        set(value) = setAttribute("id", value)
    override var classList = UTSArray<String>()
    override var style = CSSStyleDeclaration()
    override val styleMap: Map<String, Any> get() = style.values
    override var clientHeight: Float? = null
    override var clientWidth: Float? = null
    override var clientLeft: Float? = null
    override var clientTop: Float? = null
    override val events: Set<String> get() = listeners.keys
    override var parentElement: INode? = null
    override var parentNode: INode? = null
    override val offsetLeft: Int = 0
    override val offsetWidth: Int = 0
    override val offsetHeight: Int = 0
    override val firstChild: INode? get() = children.firstOrNull()
    override val lastChild: INode? get() = children.lastOrNull()
    /**
     * The sibling links stay null even between children of one parent, whereas the DOM gives the
     * neighbouring node.
     */
    override val previousSibling: INode? = null
    override val nextSibling: INode? = null
    override val previousElementSibling: INode? = null
    override val nextElementSibling: INode? = null
    override var innerHTML: String = ""
    override val attributeNames: Array<String> get() = attributes.keys.toTypedArray()
    override val attributeMap: Map<String, Any> get() = attributes
    override val x: Float = 0f
    override val y: Float = 0f
    /**
     * This stays false after the node is appended, whereas the DOM's isConnected is true once a
     * node is in a document.
     */
    override var isConnected: Boolean = false
    override var childNodes: List<INode> = children
    override val typeName: String get() = tagName
    override val boundingClientRect = DOMRect()
    override val dataset: Map<String, Any> = emptyMap()
    override var lazy: Boolean = false
    override val drawableContext = DrawableContext()

    fun getComponent(): IComponent? = component

    override fun setComponent(component: IComponent) {
        this.component = component
    }

    open fun applyDefaultStyle() {}

    open fun markUpdated() {}

    /** Takes one attribute; what the component must see goes into componentProps. */
    open fun setAttrProp(key: String, value: Any?, componentProps: MutableMap<String, Any?>?): Boolean {
        if (value != null) attributes[key] = value
        componentProps?.put(key, value)
        return true
    }

    override fun updateAttrs(attrs: Map<String, Any>) {
        val componentProps = LinkedHashMap<String, Any?>()
        attrs.forEach { (key, value) -> setAttrProp(key, value, componentProps) }
        componentAttrs.putAll(componentProps)
        component?.let { c -> componentProps.forEach { (key, value) -> c.setAttrProperty(key, value) } }
        markUpdated()
    }

    override fun getAttribute(attributeName: String): String? = attributes[attributeName]?.toString()
    override fun getAnyAttribute(attributeName: String): Any? = attributes[attributeName]
    override fun setAttribute(name: String, value: String) = setAnyAttribute(name, value)
    override fun setAnyAttribute(name: String, value: Any) = updateAttrs(mapOf(name to value))
    override fun removeAttribute(attrName: String) {
        attributes.remove(attrName)
    }
    override fun hasAttribute(attName: String): Boolean = attributes.containsKey(attName)

    /** Sets a style prop, as a template's binding does. */
    fun updateProps(key: String, value: Any?, componentProps: MutableMap<String, Any?>?) {
        if (value != null) style.set(key, value)
        componentProps?.put(key, value)
    }

    override fun updateStyle(style: Map<String, Any?>) {
        style.forEach { (key, value) -> if (value != null) this.style.set(key, value) }
    }

    override fun syncStyle(style: Map<String, Any>) = updateStyle(style)

    fun setPadding(edge: FlexNodeStyle.Edge, value: Float) {
        paddings[edge] = value
    }

    override fun onComponentViewCreated(hostView: View) {}

    open fun destroy() {
        listeners.clear()
        children.clear()
    }

    override fun insertBefore(child: INode, anchor: INode?): INode {
        val index = children.indexOf(anchor)
        children.add(if (index < 0) children.size else index, child)
        child.parentNode = this
        return child
    }

    override fun insertBefore(child: INode): INode {
        children.add(child)
        child.parentNode = this
        return child
    }

    override fun appendChild(aChild: INode) {
        insertBefore(aChild)
    }

    override fun hasChildNodes(): Boolean = children.isNotEmpty()
    override fun getChildNodeAt(position: Int): INode? = children.getOrNull(position)

    /** This node or the first descendant whose id attribute is [id]. */
    fun findById(id: String): INode? {
        if (getAttribute("id") == id) return this
        return children.firstNotNullOfOrNull { (it as? DomNode)?.findById(id) }
    }

    override fun <T : Event, R> addEventListener(type: String, listener: (event: T) -> R): UniCallbackWrapper =
        UniCallbackWrapper(listener).also { listeners[type] = it }

    override fun addClickEventListener(listener: (event: MouseEvent) -> Unit) = UniCallbackWrapper(listener).also { listeners["click"] = it }
    override fun addTouchEventListener(type: String, listener: (event: TouchEvent) -> Unit) = UniCallbackWrapper(listener).also { listeners[type] = it }

    fun getUniCallbackWrapper(type: String): UniCallbackWrapper? = listeners[type]

    override fun removeEventListener(type: String) {
        listeners.remove(type)
    }

    override fun removeEventListener(type: String, callbackWrapper: UniCallbackWrapper) {
        listeners.remove(type, callbackWrapper)
    }

    /**
     * The listener argument is ignored and the type's single stored wrapper is dropped, whereas
     * the DOM removes only a matching listener.
     */
    override fun <T : Event, R> removeEventListener(type: String, listener: (event: T) -> R) {
        listeners.remove(type)
    }

    override fun dispatchEvent(type: String, value: Any?) {
        listeners[type]?.invoke(value)
    }

    override fun dispatchEvent(type: String, value: Event) {
        listeners[type]?.invoke(value)
    }

    /**
     * There is no bubbling here: only this node's listener runs, whereas a bubbling dispatch also
     * reaches the ancestors' listeners.
     */
    override fun dispatchEventWithBubble(type: String, value: Event) = dispatchEvent(type, value)

    override fun getOffsetTop(): Int = 0
    override fun getScrollTop(): Number = 0
    override fun setScrollTop(value: Number) {}
    override fun getScrollLeft(): Number = 0
    override fun setScrollLeft(value: Number) {}
    override fun getScrollWidth(): Float = getWidth()
    override fun getScrollHeight(): Float = getHeight()
    /** This stand-in lays nothing out: NaN, as before layout. */
    override fun getWidth(): Float = Float.NaN
    override fun getHeight(): Float = Float.NaN
    override fun scrollTo(x: Number, y: Number) {}
    override fun scrollBy(x: Number, y: Number) {}

    override fun getContainerView(callback: (view: View) -> Unit) {}
    override fun click() {}
    override fun focus() {}
    override fun blur() {}
    override fun contains(otherNode: INode): Boolean = TODO()
    override fun removeChild(child: INode?, destroy: Boolean, callback: (() -> Unit)?): INode = TODO()
    override fun remove() {}
    override fun takeSnapshot(options: TakeSnapshotOptions) {}
    override fun replaceChild(newChild: INode, oldChild: INode): INode = TODO()
    override fun invoke(method: String, vararg params: Any?): Any = TODO()
    override fun isEqualNode(otherNode: INode): Boolean = otherNode === this
    override fun cloneNode(): INode = TODO()

    private companion object {
        var lastNodeId = 0
    }
}
