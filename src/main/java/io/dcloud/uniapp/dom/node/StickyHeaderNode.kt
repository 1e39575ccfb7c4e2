/*
 * A list item node that always reports itself as sticky, for use as a pinned header. It reads a
 * top offset and a four-value padding array from its attributes and applies the padding to the
 * flex layout. When its native view is created and is an IStickyHeader, the node keeps that view
 * and passes it the current sticky section. Style updates are dropped, and both view references
 * are cleared on destroy.
 */
package io.dcloud.uniapp.dom.node

import android.view.View
import io.dcloud.uniapp.dom.flexbox.FlexNodeStyle
import io.dcloud.uniapp.dom.node.list.ListItemNode
import io.dcloud.uniapp.interfaces.INodeData
import io.dcloud.uniapp.ui.view.sticky.IStickyHeader
import io.dcloud.uniapp.ui.view.sticky.IStickySection
import io.dcloud.uniapp.util.UniUtil
import io.dcloud.uts.UTSArray
import io.dcloud.uts.utsArrayOf

open class StickyHeaderNode constructor(data: INodeData, pageNode: PageNode) : ListItemNode(data, pageNode) {
    var stickyHeaderView: IStickyHeader? = null;
    private var offset_top: Int = 0;
    var stickySection: IStickySection? = null;
    var padding: UTSArray<Number> = utsArrayOf<Number>(0.0, 0.0, 0.0, 0.0)
    /**
     * The hash code gives each header instance its own item view type, so two headers never share
     * a type.
     */
    override fun getItemViewType(): Int {
        return hashCode();
    }

    override fun getOffsetTop(): Int {
        return offset_top;
    }

    override fun destroy() {
        super.destroy()
        this.stickyHeaderView = null
        this.stickySection = null
    }
    /**
     * Returns true for every key, including ones it ignores, so the base class never handles
     * attributes for this node. The headerId value is only forwarded to the component props.
     */
    override fun setAttrProp(
        key: String,
        value: Any?,
        componentProps: kotlin.collections.MutableMap<String, Any?>?
    ): kotlin.Boolean {
        when (key) {
            "offsetTop" -> {
                offset_top = UniUtil.getInt(value)
                if (componentProps != null) {
                    componentProps[key] = value
                }
            }
            "headerId" -> {
                if (componentProps != null) {
                    componentProps[key] = value
                }
            }
            "padding" -> {
                // The order is top, right, bottom, left. A value that is not a UTSArray is
                // ignored, and the previous padding stays.
                val paddingValue = value as? UTSArray<Number>
                if (paddingValue != null) {
                    padding = paddingValue
                    setPadding(FlexNodeStyle.Edge.EDGE_TOP, UniUtil.value2px(padding[0]))
                    setPadding(FlexNodeStyle.Edge.EDGE_RIGHT, UniUtil.value2px(padding[1]))
                    setPadding(FlexNodeStyle.Edge.EDGE_BOTTOM, UniUtil.value2px(padding[2]))
                    setPadding(FlexNodeStyle.Edge.EDGE_LEFT, UniUtil.value2px(padding[3]))
                }

            }

        }
        return true
    }

    override fun shouldSticky(): Boolean {
        return true
    }

    /**
     * stickySection must already be set when the view is created, or the view gets whatever value
     * it holds at that moment.
     */
    override fun onComponentViewCreated(hostView: View) {
        super.onComponentViewCreated(hostView)
        if (hostView is IStickyHeader) {
            stickyHeaderView = hostView;
            hostView.stickySection = this.stickySection; // 主动触发 stickySection 更新
        }
    }

    // 忽略样式更新
    override fun updateStyle(style: Map<String, Any?>) {

    }
}
