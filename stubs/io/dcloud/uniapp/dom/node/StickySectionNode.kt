// Stand-in for the host runtime's sticky-section node, the section that holds a sticky header.
package io.dcloud.uniapp.dom.node

import io.dcloud.uniapp.interfaces.INodeData

open class StickySectionNode(data: INodeData, pageNode: PageNode) : DomNode(data, pageNode)
