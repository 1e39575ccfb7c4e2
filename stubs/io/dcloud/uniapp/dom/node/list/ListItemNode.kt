// Stand-in for the host runtime's list-item node: its recycled view type and whether it sticks.
package io.dcloud.uniapp.dom.node.list

import io.dcloud.uniapp.dom.node.DomNode
import io.dcloud.uniapp.dom.node.PageNode
import io.dcloud.uniapp.interfaces.INodeData

open class ListItemNode(data: INodeData, pageNode: PageNode) : DomNode(data, pageNode) {
    open fun getItemViewType(): Int = 0

    open fun shouldSticky(): Boolean = false
}
